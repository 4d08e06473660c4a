/*
 * Produces JSON text for request bodies: either an empty array, or a command object stamped with
 * fixed protocol header keys.
 */
package com.smart.httplibrary.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Builder.
 */

public class RequestBuilder {

    /**
     * Builds empty {@code JSONArray} for request body.
     *
     * @return String, JSON formatted.
     */
    public static String emptyJsonArrayString() {
        JSONArray emptyJsonArray = new JSONArray();
        // An empty org.json JSONArray serializes as [].
        return emptyJsonArray.toString();
    }

    /**
     * Builds request.
     *
     * @param command String with commands, JSON format.
     */
    public static JSONObject buildRequest(String command) {
        JSONObject json = null;
        try {
            // command must be JSON object text. Otherwise the JSONException is printed and null is
            // returned.
            json = new JSONObject(command);
            // put replaces same-named keys, so any of these keys already in command, Command
            // included, are overwritten.
            json.put("Protocol", 11);
            json.put("Version", 266);
            json.put("System", "Android");
            json.put("CommandNum", 1);
            json.put("SessionId", "");
            json.put("Country", "");
            json.put("City", "");
            json.put("Lat", "");
            json.put("Lng", "");
            json.put("SetCountry", "");
            json.put("SetCity", "");
            json.put("SetLat", "");
            json.put("SetLng", "");
            json.put("Language", "");//语言
            json.put("SessionCode", "");
            json.put("Command", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
