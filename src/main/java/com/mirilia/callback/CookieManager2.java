/*
 * Keeps a process-wide map from cookie name to value. parseCookie merges the pairs found in a
 * header-style string into the map, and buildCookieString serializes the whole map back into one
 * string. Both work on the same static cookies field.
 */
package com.mirilia.callback;

import android.text.TextUtils;

import com.mirilia.utils.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class CookieManager2 {
	private static final String TAG = "HttpUtil";

	/**
	 * Public and static, so any caller can read or change it. Being a HashMap, it does not keep
	 * insertion order when buildCookieString iterates it.
	 */
	public static HashMap<String, String> cookies = new HashMap<String, String>();

	public static void parseCookie(String cookieStr) {
		LogHelper.logDebug(TAG, "parserCookie():" + cookieStr);
		if (!TextUtils.isEmpty(cookieStr)) {
			//cookie 문자열에는 ;로 분리되는 여러개의 cookie가 있을수 있다.
			String[] strArrayCookies = cookieStr.split(";");
			if (strArrayCookies != null) {
				for (int i=0; i<strArrayCookies.length; i++) {
					if (!TextUtils.isEmpty(strArrayCookies[i])) {
						//cookie에서 name과 value를 얻는다.
						String[] nameValue = strArrayCookies[i].split("=", -1);
						if (nameValue != null && nameValue.length == 2) {
							if (!TextUtils.isEmpty(nameValue[0])) {
								String name = nameValue[0].trim();
								cookies.put(name, nameValue[1]);
							}
						}
					}
				}
			}
		}
	}

	public static String buildCookieString() {
		StringBuffer cookieBuffer = new StringBuffer();
		if (cookies != null) {
			//cookie key=values; key2=values2; 의 형태로 만든다.
			for (Map.Entry<String, String> cookieItem : cookies.entrySet()) {
				if(cookieItem != null){
					cookieBuffer.append(cookieItem.getKey() + "=" + cookieItem.getValue()
							+ "; ");
				}
			}
		}
		String cookieStr = cookieBuffer.toString();
		LogHelper.logDebug(TAG, "cookieStr :"+cookieStr);
		return cookieStr;
	}
}
