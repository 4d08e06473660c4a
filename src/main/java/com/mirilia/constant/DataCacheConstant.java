/*
 * Cache key names built from a fixed prefix plus the current uid from AddressBookDoc, or with no
 * suffix when no instance exists.
 */
package com.mirilia.constant;

import com.mirilia.webservice.task.AddressBookDoc;

public interface DataCacheConstant {

    /**
     * 最近一次定位的地址
     */
    String KEY_LAST_TIME_USER_LOCATION_CITY = "OldSelectCity_" + (AddressBookDoc.getInstance() != null ? AddressBookDoc.getInstance().getCurrentUid() : "");
    /**
     * HotCity的SQL Key uid
     */
    String KEY_HOT_CITYS = "HotCitys" + (AddressBookDoc.getInstance() != null ? AddressBookDoc.getInstance().getCurrentUid() : "");
    /**
     * 搜索历史的SQL Key uid
     */
    String KEY_HISTORY_CITYS = "HistorySearchCitys" + (AddressBookDoc.getInstance() != null ? AddressBookDoc.getInstance().getCurrentUid() : "");

    /**
     * Like every field here, this is computed once when the interface is initialized, so a later
     * change of user does not alter it.
     */
    String KEY_HISTORY_RMS_CITYS ="rmsHistoryCity"+(AddressBookDoc.getInstance() !=null ? AddressBookDoc.getInstance().getCurrentUid() : "");

}
