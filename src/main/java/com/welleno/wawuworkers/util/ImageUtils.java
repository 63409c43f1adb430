/*
 * Prepares photo files and intents for taking or picking an image, and writes a bitmap out as a
 * JPEG file.
 */
package com.welleno.wawuworkers.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers.
 */
public class ImageUtils {

	/** Larger picked images are down-sampled into a new file. */
	public static long maxFileSize = 200 * 1024;

	/** Creates dir if needed and returns dir/fileName.jpg. */
	public static File createImageFile(String dir, String fileName) {
		File folder = new File(dir);
		// mkdirs also returns false for a folder that already exists, so its result is not read
		// here.
		folder.mkdirs();
		return new File(folder, fileName + ".jpg");
	}

	public static void compressAndSave(Bitmap bitmap, File file) throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(file);
		// Quality is 80 of 100. A failure while closing is only printed, so the caller sees no
		// exception for it.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Intent cameraIntent(File output) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
	}

	public static Intent getPickImageIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
}
