/*
 * Base class for API clients that send POST requests and return parsed beans. Each instance owns
 * its own AsyncHttpClient with 60-second timeouts. post logs the URL and params, then sends the
 * request with a text response handler. That handler parses the body twice: first into BeanBase to
 * read the success flag and info, then into the caller's responseType. Every outcome reaches the
 * ResponseCallback on the main thread through mainHandler.
 */
package com.welleno.wawuworkers.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.welleno.wawuworkers.bean.BeanBase;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseApi {

	private static final String TAG = BaseApi.class.getSimpleName();

	/**
	 * This handler is bound to the main looper, so onSuccess and onError always run on the UI
	 * thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
	private ExecutorService executor;  

	protected BaseApi() {
		httpClient.setConnectTimeout(60 * 1000);
		httpClient.setResponseTimeout(60 * 1000);

		executor = Executors.newCachedThreadPool();  
	}

	/**
	 * params is dereferenced for logging, so it must not be null.
	 */
	protected void post(String url, RequestParams params, ResponseCallback callback, Class<?> responseType) {
		Logger.logInfo(TAG, "POST URL:\n" + url);
		Logger.logInfo(TAG, "PARAMS:\n" + params.toString());
		httpClient.post(url, params, createResponseHandler(callback, responseType));
	}

	private com.loopj.android.http.ResponseHandlerInterface createResponseHandler(final ResponseCallback callback, final Class<?> responseType) {
		return new TextHttpResponseHandler() { // 生成基于字符串的Response处理

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logger.logError(TAG, "onFailure(): statusCode=" + statusCode + ", responseString=" + responseString);
				Logger.logError(TAG, "throwable:");
				Logger.logError(TAG, "" + throwable);
				// On a transport or HTTP failure, the raw response body is passed to onError as
				// the message, and it may be null.
				deliverMessage(callback, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final String responseString) {
				Logger.logDebug(TAG, "onSuccess(): statusCode=" + statusCode);
				Logger.logDebug(TAG, "responseString:");
				for(String part : Utils.splitByLength(responseString, 4000)) {
					Logger.logDebug(TAG, part);
				}
				
				// A blank body is not parsed. It goes straight to onError with the blank string as
				// the message.
				if (Utils.isBlank(responseString)) {
					deliverMessage(callback, responseString);
				} else {
					BeanBase basebean;
					try {
						// This first parse reads only the common envelope. If it throws, onError
						// receives a fixed parse-failure message and parsing stops.
						basebean = JSON.parseObject(responseString, BeanBase.class);
					} catch (Exception e) {
						e.printStackTrace();
						deliverMessage(callback, "JSON解析失败");
						return;
					}
					if (basebean.isSuccess()) { // 服务器返回一切正常
						Object object = null;
						try {
							// The same full text is parsed again into the caller's class. That
							// class must therefore describe the whole response body, not just one
							// field.
							object = JSON.parseObject(responseString, responseType);
						} catch (Exception e) {
							e.printStackTrace();
							deliverMessage(callback, "JSON解析失败");
							return;
						}
						deliverObject(callback, object);
					} else {
						// When the server reports failure, its info text is forwarded to onError.
						deliverMessage(callback, basebean.getInfo());
					}
				}

			}

		};
	}

	private void deliverObject(final ResponseCallback callback, final Object object) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// A null callback is allowed, and the result is then dropped.
				if (callback != null) {
					
					callback.onSuccess(object);
				} 
			}
			
		});
	}
	
	private void deliverMessage(final ResponseCallback callback, final String message) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onError(message);
				}
			}

		});
	}

	/**
	 * 响应数据回调的接口
	 */
	public static interface ResponseCallback {
		/**
		 * object has the runtime type of the responseType passed to post, so callers must cast it.
		 */
		void onSuccess(Object object);
		void onError(String message);
	}

}
