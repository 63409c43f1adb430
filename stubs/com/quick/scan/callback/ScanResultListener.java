// Stands in for the quick-scan library's result callback.
package com.quick.scan.callback;

public interface ScanResultListener {
	void onResult(String result);
}
