// Stands in for the Qupai SDK's AuthService: no video service here; it grants an access token (the response message) on the main thread.
package com.duanqu.qupai.upload;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AuthService {

	public static void startAuth(final QupaiAuthListener listener) {
		final String token = UUID.randomUUID().toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAuthComplte(200, token);
			}
		});
	}
}
