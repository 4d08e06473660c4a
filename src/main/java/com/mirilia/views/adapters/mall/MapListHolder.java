/*
 * Holds a list of string-to-string maps behind a getter and a setter, with no other logic.
 */
package com.mirilia.views.adapters.mall;

import java.util.List;
import java.util.Map;

public class MapListHolder {
    List<Map<String,String>> maps;

    public List<Map<String, String>> getMaps() {
        return maps;
    }

    public void setMaps(List<Map<String, String>> maps) {
        this.maps = maps;
    }
}
