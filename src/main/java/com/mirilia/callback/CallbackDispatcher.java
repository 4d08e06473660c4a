/*
 * Runs request-state reports on the Android main thread. dispatch posts a Runnable to a
 * main-looper Handler, and the state value picks which RequestCallback method receives the code.
 */
package com.mirilia.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * 请求回调
 * 
 */
public class CallbackDispatcher {
	public static final int STATE_START = 10;
	public static final int STATE_SUCCESS = 100;
	public static final int CODE_UNAUTHORIZED = 401;
	public static final int CODE_NOT_FOUND = 404;//网络错误
	public static final int CODE_SERVER_ERROR = 505;//服务器异常

	/**
	 * Bound to the main Looper once, when the class loads, so every posted Runnable runs on the UI
	 * thread whatever thread called dispatch.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 在主线程运行
	 * 
	 * @param state
	 * @param code
	 * @param data
	 * @param callback
	 */
	public static void dispatch(final int state, final int code,
			final ResponseData<?> data, final RequestCallback callback) {
		// A null callback skips posting altogether.
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// STATE_SUCCESS with null data goes to onDataParseErro. Values without a case,
					// CODE_SERVER_ERROR among them, still post a Runnable, but it calls nothing.
					switch (state) {
					case STATE_START:
						callback.onStart(code);
						break;
					case STATE_SUCCESS:
						if (data != null) {
							callback.onSuccesful(code, data);
						} else {
							callback.onDataParseErro(code);
						}
						break;
					case CODE_UNAUTHORIZED:
						callback.onDataParseErro(code);
						break;
					case CODE_NOT_FOUND:
						callback.onNetErro(code);
						break;
					}
				}
			});
		}
	}
}
