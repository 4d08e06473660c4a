/*
 * Fetches one page of hotels from ProducerWebService, using the filters stored at construction,
 * and posts the HotelListResult to the handler in one message whose what is the result's page
 * count.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.HotelListResult;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Loads one page of hotels (GETJLHOTELDATA) by dates, sort, city, zone, currency, price range,
 * star, page cursor, hotel name and page size. Posts what = the command's Result (1 on success)
 * with the HotelListResult in obj.
 */
public class HotelListTask extends BackgroundTask {

    private Context context;
    private String checkIn;
    private String checkOut;
    private String orderBy;
    private String cityId;
    private String zoneId;
    private String currency;
    private String minPrice;
    private String maxPrice;
    private String star;
    private String cursor;
    private String hotelName;
    private int rows;

    public HotelListTask(Context context, String checkIn, String checkOut, String orderBy, String cityId,
                         String zoneId, String currency, String minPrice, String maxPrice, String star,
                         String cursor, String hotelName, int rows, Handler handler) {
        // Keeps the application context rather than the caller's, so the task does not hold on to
        // an activity while the request runs.
        this.context = context.getApplicationContext();
        this.checkIn = checkIn;
        this.checkOut = checkOut;
        this.orderBy = orderBy;
        this.cityId = cityId;
        this.zoneId = zoneId;
        this.currency = currency;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.star = star;
        this.cursor = cursor;
        this.hotelName = hotelName;
        this.rows = rows;
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {
        // The result must not be null, since its page count is read straight after.
        HotelListResult result = ProducerWebService.getJlHotelData(context, checkIn, checkOut, orderBy, cityId,
                zoneId, currency, minPrice, maxPrice, star, cursor, hotelName, rows);
        Message msg = new Message();
        // what carries the page count reported by the result, not a success flag.
        msg.what = result.getPageCount();
        msg.obj = result;
        // The handler is required here: it is called with no null check.
        handler.sendMessage(msg);
    }
}
