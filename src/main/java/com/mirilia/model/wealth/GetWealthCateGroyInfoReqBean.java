/*
 * Request body for the category fund list: the caller fills a GetWealthCateGroyInfo with a growth
 * period and a category, then sets it under GETWEALTHCATEGROYINFO for Gson to serialize.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 理财类别基金列表(请求数据)
 */
public class GetWealthCateGroyInfoReqBean extends BaseCommandsBean {

    @SerializedName("GETWEALTHCATEGROYINFO")
    private GetWealthCateGroyInfo GETWEALTHCATEGROYINFO;

    public GetWealthCateGroyInfo getGETWEALTHCATEGROYINFO() {
        return GETWEALTHCATEGROYINFO;
    }

    public void setGETWEALTHCATEGROYINFO(GetWealthCateGroyInfo GETWEALTHCATEGROYINFO) {
        this.GETWEALTHCATEGROYINFO = GETWEALTHCATEGROYINFO;
    }

    /**
     * Unlike the reply's class of the same name, this one does not extend BaseCommandBean, so it
     * carries only the two filter strings; under Gson's default naming their lowercase field names
     * become the JSON keys.
     */
    public class GetWealthCateGroyInfo{
        private String growthtype;
        private String category;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getGrowthtype() {
            return growthtype;
        }

        public void setGrowthtype(String growthtype) {
            this.growthtype = growthtype;
        }
    }
}
