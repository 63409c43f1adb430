// Stands in for the Qupai SDK's UploadService: no video service here; it reads the video and cover, reports the bytes and answers a new video id.
package com.duanqu.qupai.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duanqu.qupai.bean.QupaiUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class UploadService {

	private static final UploadService instance = new UploadService();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private QupaiUploadListener listener;

	public static UploadService getInstance() {
		return instance;
	}

	public void setQupaiUploadListener(QupaiUploadListener listener) {
		this.listener = listener;
	}

	/** Throws IllegalArgumentException when an argument is missing. */
	public QupaiUploadTask createTask(Context context, String uuid, File video, File thumbnail, String accessToken,
			String space, int share, String tags, String description) {
		if (uuid == null || accessToken == null || space == null || tags == null || description == null)
			throw new IllegalArgumentException("uuid, accessToken, space, tags and description are required");
		return new QupaiUploadTask(uuid, video, thumbnail);
	}

	public void startUpload(final QupaiUploadTask task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				long total = task.video.length() + task.thumbnail.length();
				long sent = 0;
				byte[] buffer = new byte[8192];
				for (File file : new File[]{task.video, task.thumbnail}) {
					try (InputStream in = new FileInputStream(file)) {
						for (int n; (n = in.read(buffer)) > 0; ) {
							sent += n;
							listener.onUploadProgress(task.uuid, sent, total);
						}
					} catch (IOException e) {
						listener.onUploadError(task.uuid, 1, e.getMessage());
						return;
					}
				}
				listener.onUploadComplte(task.uuid, 200, UUID.randomUUID().toString().replace("-", ""));
			}
		});
	}
}
