/*
 * Wraps the Intent returned by the Qupai RecordActivity and reads the video path and thumbnail
 * paths from its extras.
 */
package com.welleno.wawuworkers.qupai;

import android.content.Intent;

import com.duanqu.qupai.recorder.RecordActivity;

/**
 * Result of the Qupai record page: the video file and its thumbnails.
 */
public class EditResult {

	private final Intent data;

	public EditResult(Intent data) {
		this.data = data;
	}

	public String getPath() {
		// Null when the extra is missing.
		return data.getStringExtra(RecordActivity.RESULT_PATH);
	}

	public String[] getThumbnails() {
		return data.getStringArrayExtra(RecordActivity.RESULT_THUMBNAILS);
	}
}
