// Stands in for the Qupai SDK's QupaiManager: hands out the recorder service once the plug-in is initialised.
package com.duanqu.qupai.sdk.android;

import android.content.Context;

import java.io.File;

public class QupaiManager {

	private static QupaiService service;

	/** Initialises the plug-in; recordings go to outputDir. */
	public static void init(File outputDir) {
		service = new QupaiService(outputDir);
	}

	/** Null until init has run. */
	public static QupaiService getQupaiService(Context context) {
		return service;
	}
}
