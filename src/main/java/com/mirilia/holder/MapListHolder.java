/*
 * Event holding a chosen address; it stays null until setMapList is called.
 */
package com.mirilia.holder;

import com.mirilia.model.mall.MapListBean;

/** 选中地址事件 */
public class MapListHolder {
    private MapListBean mapList;

    public MapListBean getMapList() {
        return mapList;
    }

    public void setMapList(MapListBean mapList) {
        this.mapList = mapList;
    }
}
