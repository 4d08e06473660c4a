/*
 * Contract for turning a raw response body string into ResponseData.
 */
package com.mirilia.callback;

import org.json.JSONException;

public interface ResponseParser<T> {

    ResponseData<T> setUrl(String responseBody) throws JSONException;
}
