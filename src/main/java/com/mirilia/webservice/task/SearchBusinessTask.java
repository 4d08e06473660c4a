package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.ShopResult;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Searches businesses a page at a time (getDimensionalSearchBusiness): page size, page token,
 * keyword, sort order, business type, tag and, for a search by address, the area. A search by
 * address goes out as DIMENSIONALGETSEARCHBUSINESS, a keyword search as GETSEARCHBUSINESSINFO.
 * what is the reply's Result (1 for a page) and obj the ShopResult.
 */
public class SearchBusinessTask extends BackgroundTask {

    private int pageSize;
    private String pageToken;
    private String keyword;
    private String sort;
    private String shopType;
    private String tag;
    private String where;
    private boolean byAddress;

    public SearchBusinessTask(int pageSize, String pageToken, String keyword, String sort, String shopType,
                              String tag, String where, Handler handler) {
        this(pageSize, pageToken, keyword, sort, shopType, tag, handler);
        this.where = where;
        this.byAddress = true;
    }

    public SearchBusinessTask(int pageSize, String pageToken, String keyword, String sort, String shopType,
                              String tag, Handler handler) {
        this.pageSize = pageSize;
        this.pageToken = pageToken;
        this.keyword = keyword;
        this.sort = sort;
        this.shopType = shopType;
        this.tag = tag;
        this.handler = handler;
    }

    @Override
    public void execute() {
        ShopResult result = ProducerWebService.getDimensionalSearchBusiness(pageSize, pageToken, keyword, sort,
                shopType, tag, where, byAddress);
        Message msg = new Message();
        msg.what = result.getCode();
        msg.obj = result;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
