package com.mirilia.model.jsonentity;

import com.mirilia.views.custom_views.ResourceInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Resources (GETRESOURCE): type is 1 on success and 0 on failure; items holds the resources and
 * ids those the server has disabled.
 */
public class ViewItemList implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private List<ResourceInfo> items;
    private List<Integer> ids;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ResourceInfo> getItems() {
        return items;
    }

    public void setItems(List<ResourceInfo> items) {
        this.items = items;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
