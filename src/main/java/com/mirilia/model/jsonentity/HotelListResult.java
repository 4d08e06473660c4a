/*
 * Holds one page of hotel search results: the next-page cursor in title, a page count, the hotels,
 * and facilities keyed by string.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.Hotel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 酒店搜索结果：title 为下一页的游标 */
public class HotelListResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private int pageCount;
    private List<Hotel> hotels;
    /**
     * Declared as HashMap rather than Map because getFacilities hands out that concrete type.
     */
    private HashMap<String, Facility> facilities;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<Hotel> getHotels() {
        return hotels;
    }

    public void setHotels(List<Hotel> hotels) {
        this.hotels = hotels;
    }

    /**
     * Returns the stored map itself, so changes made through it change this result.
     */
    public HashMap<String, Facility> getFacilities() {
        return facilities;
    }

    /** Kept as a HashMap, which the hotel list adapter and the detail screen's extra take */
    public void setFacilities(Map<String, Facility> facilities) {
        // A null map stays null. Any other map is copied into a new HashMap, so later changes to
        // the caller's map do not reach this object, and any Map implementation is accepted.
        this.facilities = facilities == null ? null : new HashMap<String, Facility>(facilities);
    }
}
