/*
 * Writes a warning to the Android log under the PullToRefresh tag that names a deprecated
 * attribute and the attribute to use instead.
 */
package com.welleno.view.pulltorefresh.internal;

import android.util.Log;

public class DeprecationLogger {
	public static void logDeprecatedAttr(String deprecated, String usage) {
		Log.w("PullToRefresh", "You're using the deprecated " + deprecated + " attr, please switch over to "
				+ usage);
	}
}
