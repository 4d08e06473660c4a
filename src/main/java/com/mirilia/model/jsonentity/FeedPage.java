package com.mirilia.model.jsonentity;

import com.mirilia.model.LocaleBean;
import java.io.Serializable;
import java.util.List;

/**
 * A user's visits (GETVISITEDNUM with GETFOOTPRINT and GETUSERSINFO): timestamp holds the visit
 * count, entries the footprints, visitInfo this week's visits (pageIndex) and hot level
 * (pageSize), and count the honour.
 */
public class FeedPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int timestamp;
    private List<LocaleBean> entries;
    private PagingInfo visitInfo;
    private int count;

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setEntries(List<LocaleBean> entries) {
        this.entries = entries;
    }

    public void setVisitInfo(PagingInfo visitInfo) {
        this.visitInfo = visitInfo;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
