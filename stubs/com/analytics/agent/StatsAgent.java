// Stands in for the page analytics agent: no analytics service here; it logs how long each page was shown.
package com.analytics.agent;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatsAgent {

	private static final Map<String, Long> starts = new HashMap<String, Long>();

	public static void onPageStart(String page) {
		starts.put(page, SystemClock.elapsedRealtime());
	}

	public static void onPageEnd(String page) {
		Long start = starts.remove(page);
		if (start != null)
			Log.d("StatsAgent", page + " " + (SystemClock.elapsedRealtime() - start) + "ms");
	}
}
