/*
 * Routes two View calls to their API 16 methods when the device supports them, and to older
 * equivalents otherwise. The nested helper keeps the newer calls inside a class that is reached
 * only on API 16 and up.
 */
package com.welleno.view.pulltorefresh.internal;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Helper for accessing features in {@link View}.
 */
public class ViewCompatHelper {

	public static void postOnAnimationCompat(View view, Runnable r) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Api16Helper.postOnAnimation(view, r);
		} else {
			// Below API 16, a 16 ms delay stands in for the next animation frame, roughly one
			// frame at 60 fps.
			view.postDelayed(r, 16);
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundCompat(View view, Drawable background) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Api16Helper.setBackground(view, background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static class Api16Helper {
		public static void postOnAnimation(View view, Runnable r) {
			view.postOnAnimation(r);
		}

		public static void setBackground(View view, Drawable background) {
			view.setBackground(background);
		}
	}
}
