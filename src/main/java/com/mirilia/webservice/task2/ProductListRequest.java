package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Loads one page of mall products (GETGOODSLIST) for a category group, sub group and second group,
 * a source, a sort type and a keyword. what is 1 with the reply (its "list") in obj for any
 * non-zero Result, and 0 for Result 0 or no reply.
 */
public class ProductListRequest extends BackgroundTask {

    private Context context;
    private int page;
    private String group;
    private String subGroup;
    private String source;
    private int sortType;
    private String keyword;
    private String secondGroup;

    public ProductListRequest(Context context, Handler handler, int page, String group, String subGroup,
                              String source, int sortType, String keyword, String secondGroup) {
        this.context = context;
        this.handler = handler;
        this.page = page;
        this.group = group;
        this.subGroup = subGroup;
        this.source = source;
        this.sortType = sortType;
        this.keyword = keyword;
        this.secondGroup = secondGroup;
    }

    @Override
    public void execute() {
        postNonZeroResult(ProducerWebService.getShop(context, page, group, subGroup, source, "" + sortType, keyword, secondGroup));
    }
}
