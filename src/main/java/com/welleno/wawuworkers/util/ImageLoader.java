/*
 * Wraps the library's singleton loader so that screens call one static method per image. init must
 * run once before any load. Every load caches its result in memory and on disk.
 */
package com.welleno.wawuworkers.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal-Image-Loader facade: http:// and file:// URIs, cached in memory and on disk.
 */
public class ImageLoader {

	public static void init(Context context) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	public static void loadImage(String uri, ImageView imageView) {
		// This short form shows no placeholder images, because all three resource ids are 0.
		loadImage(null, uri, imageView, 0, 0, 0);
	}

	/**
	 * The three resources are shown while loading, for a null or empty uri and on failure; 0 shows none.
	 */
	public static void loadImage(Context context, String uri, ImageView imageView, int loadingRes, int emptyRes, int failRes) {
		// The options are built afresh on each call. displayImage then fetches the image
		// asynchronously and sets the bitmap on the view.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes).showImageOnFail(failRes).cacheInMemory(true).cacheOnDisk(true).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
