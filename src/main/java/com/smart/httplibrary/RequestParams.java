/*
 * Collects request parameters in a lazily created map and turns them into a JSON body.
 */
package com.smart.httplibrary;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;

public class RequestParams {

	private Map<String, Object> params;

	private Gson gson = new Gson();

	/**
	 * Returns null when nothing was put; building clears the map, so a second call without new
	 * puts also returns null.
	 */
	public RequestBody buildRequestBody() {
		RequestBody requestBody = null;
		if (params != null && params.size() > 0 && gson != null) {
			String json = gson.toJson(params);
			params.clear();
			requestBody =
				RequestBody.create(MediaType.parse("application/json"), json);
		}
		return requestBody;
	}

	public void put(String key, Object object) {
		if (params == null) {
			params = new HashMap<>();
		}
		params.put(key, object);
	}
}
