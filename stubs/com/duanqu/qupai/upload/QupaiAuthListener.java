// Stands in for the Qupai SDK's auth callback.
package com.duanqu.qupai.upload;

public interface QupaiAuthListener {
	void onAuthError(int errorCode, String message);

	void onAuthComplte(int responseCode, String responseMessage);
}
