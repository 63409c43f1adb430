// Stands in for the Qupai SDK's record page: the camera is the device; "录制" writes a placeholder video and its cover PNG and returns their paths.
package com.duanqu.qupai.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_OUTPUT_DIR = "qupai.output_dir";
	public static final String EXTRA_SHOW_GUIDE = "qupai.show_guide";
	public static final String RESULT_PATH = "qupai.result.path";
	public static final String RESULT_THUMBNAILS = "qupai.result.thumbnails";

	/** An MP4 file-type box: the placeholder recording. */
	private static final byte[] MP4_HEADER = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (getIntent().getBooleanExtra(EXTRA_SHOW_GUIDE, false)) {
			TextView guide = new TextView(this);
			guide.setText("点击录制，拍摄一段小视频");
			root.addView(guide);
		}
		Button record = new Button(this);
		record.setId(android.R.id.button1);
		record.setText("录制");
		record.setOnClickListener(this);
		root.addView(record);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		File dir = new File(getIntent().getStringExtra(EXTRA_OUTPUT_DIR));
		dir.mkdirs();
		String name = String.valueOf(System.currentTimeMillis());
		File video = new File(dir, name + ".mp4");
		File cover = new File(dir, name + ".png");
		Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.DKGRAY);
		// Both files are written at the tap, with no camera preview or recording time, unlike the
		// SDK's recorder, which films from the camera; the .mp4 is only the 24-byte file-type box
		// and the cover a plain dark grey square.
		try (FileOutputStream videoOut = new FileOutputStream(video); FileOutputStream coverOut = new FileOutputStream(cover)) {
			videoOut.write(MP4_HEADER);
			frame.compress(Bitmap.CompressFormat.PNG, 100, coverOut);
			setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, video.getPath())
					.putExtra(RESULT_THUMBNAILS, new String[]{cover.getPath()}));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
