// Stands in for the Qupai SDK's QupaiService: opens the (stand-in) record page.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;

import com.duanqu.qupai.recorder.RecordActivity;

import java.io.File;

public class QupaiService {

	private final File outputDir;

	QupaiService(File outputDir) {
		this.outputDir = outputDir;
	}

	public void showRecordPage(Activity activity, int requestCode, boolean showGuide) {
		activity.startActivityForResult(new Intent(activity, RecordActivity.class)
				.putExtra(RecordActivity.EXTRA_OUTPUT_DIR, outputDir.getPath())
				.putExtra(RecordActivity.EXTRA_SHOW_GUIDE, showGuide), requestCode);
	}
}
