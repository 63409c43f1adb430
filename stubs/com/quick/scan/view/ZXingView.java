// Stands in for the quick-scan library's ZXingView: the camera is the device; decode(Bitmap) reads a picture as a camera frame with zxing.
package com.quick.scan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quick.scan.callback.ScanResultListener;

public class ZXingView extends View {

	private ScanResultListener listener;
	private boolean scanning;

	public ZXingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResultListerner(ScanResultListener listener) {
		this.listener = listener;
	}

	public void startScan() {
		scanning = true;
	}

	public void stopScan() {
		scanning = false;
	}

	public void release() {
		stopScan();
	}

	/** Reports the code's text, or "" when the frame holds none; frames arrive only while scanning. */
	public void decode(Bitmap frame) {
		if (!scanning)
			return;
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		// See-through parts show the light background behind the picture.
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] >>> 24 < 128)
				pixels[i] = 0xffffffff;
		String text;
		try {
			text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			text = "";
		}
		listener.onResult(text);
	}
}
