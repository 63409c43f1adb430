/*
 * Clears the memory cache and then the disk cache of the one image loader instance that the whole
 * app shares.
 */
package com.welleno.wawuworkers.util;

import android.content.Context;

public class CacheUtil {

	/** Empties the image cache in memory and on disk. */
	public static void clearCache(Context context) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
	}
}
