/*
 * Groups four ContactBatchPage sections; only header has a setter, so recommendPage, hotPage and
 * nearbyPage stay null on an instance built through setters.
 */
package com.mirilia.model.jsonentity;

import java.io.Serializable;

/** 附近的人：各分页 */
public class FeedResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private ContactBatchPage header;
    private ContactBatchPage recommendPage;
    private ContactBatchPage hotPage;
    private ContactBatchPage nearbyPage;

    /**
     * Returns the header field even though the getter is named getContactPage.
     */
    public ContactBatchPage getContactPage() {
        return header;
    }

    public void setHeader(ContactBatchPage header) {
        this.header = header;
    }

    public ContactBatchPage getRecommendPage() {
        return recommendPage;
    }

    public ContactBatchPage getHotPage() {
        return hotPage;
    }

    public ContactBatchPage getNearbyPage() {
        return nearbyPage;
    }
}
