// Stands in for the Qupai SDK's UploadService: it sends the video and cover to the replacement server set by wawu.serverHost
// (PUT /v/<id>.mp4 and /v/<id>.jpg, which the server then serves) and answers that new video id.
package com.duanqu.qupai.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duanqu.qupai.bean.QupaiUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

	/**
	 * The SDK's uploader sends the task with its access token and metadata, but here the access
	 * token, space, share, tags and description given to createTask are only checked for null and
	 * are never sent; a plain thread makes two PUTs with no retry, and progress counts the bytes
	 * written to the connection.
	 */
	public void startUpload(final QupaiUploadTask task) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String id = UUID.randomUUID().toString().replace("-", "");
				final long total = task.video.length() + task.thumbnail.length();
				long sent = 0;
				byte[] buffer = new byte[8192];
				try {
					for (File file : new File[]{task.video, task.thumbnail}) {
						String name = id + (file == task.video ? ".mp4" : ".jpg");
						HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("wawu.serverHost", "http://video.example") + "/v/" + name).openConnection();
						connection.setRequestMethod("PUT");
						connection.setDoOutput(true);
						connection.setFixedLengthStreamingMode(file.length());
						try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
							for (int n; (n = in.read(buffer)) > 0; ) {
								out.write(buffer, 0, n);
								final long done = sent += n;
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onUploadProgress(task.uuid, done, total);
									}
								});
							}
						}
						if (connection.getResponseCode() != 200) {
							throw new IOException(name + ": HTTP " + connection.getResponseCode());
						}
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onUploadComplte(task.uuid, 200, id);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onUploadError(task.uuid, 1, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
