/*
 * Turns a JSON array read from a stream into MyItem objects, one per element, in array order.
 */
package com.mirilia.model.mall;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyItemReader {
    
    /**
     * This converts a JSON file to a List<MyItem> object. Trivial implementation
     * using Java's built-in JSONObject (Android).
     */
    private static final String REGEX_INPUT_BOUNDARY_BEGINNING = "\\A";

    
    public List<MyItem> read(InputStream inputStream) throws JSONException {
        List<MyItem> items = new ArrayList<MyItem>();
        // The \\A delimiter matches only at the start of input, so next() returns the whole stream
        // as one string, decoded with the platform default charset. An empty stream throws
        // NoSuchElementException.
        String json = new Scanner(inputStream).useDelimiter(REGEX_INPUT_BOUNDARY_BEGINNING).next();
        
        //Put the json string as JSONArray
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // A missing lat or lng throws JSONException, while a missing or null title or snippet
            // just yields null.
            double lat = object.getDouble("lat");
            double lng = object.getDouble("lng");
            String title = object.isNull("title") ? null : object.getString("title");
            String snippet = object.isNull("snippet") ? null : object.getString("snippet");

            items.add(new MyItem(lat, lng, title, snippet));
        }
        return items;
    }
}
