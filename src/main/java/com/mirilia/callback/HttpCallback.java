/*
 * Abstract listener with empty onPrepare and onFinish hooks; subclasses must handle start, a
 * string body and a failed okhttp Request.
 */
package com.mirilia.callback;

import java.io.IOException;

import okhttp3.Request;

public abstract class HttpCallback {
	public void onPrepare() {
	}

	public abstract void onStart2();

	
	public abstract void onSuccess(String content);

	public abstract void onFailure2(Request request,
			IOException error);

	public void onFinish() {
	}

}
