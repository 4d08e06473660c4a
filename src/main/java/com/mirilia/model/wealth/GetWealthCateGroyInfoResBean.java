/*
 * Reply to the category fund list request: it reuses the request's GETWEALTHCATEGROYINFO key,
 * echoes the growthtype and category filters, and adds the matching entries as GetWealthHomeBean
 * items in Data.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class GetWealthCateGroyInfoResBean extends BaseCommandsBean {

    @SerializedName("GETWEALTHCATEGROYINFO")
    private GetWealthCateGroyInfo GETWEALTHCATEGROYINFO;

    public GetWealthCateGroyInfo getGETWEALTHCATEGROYINFO() {
        return GETWEALTHCATEGROYINFO;
    }

    public void setGETWEALTHCATEGROYINFO(GetWealthCateGroyInfo GETWEALTHCATEGROYINFO) {
        this.GETWEALTHCATEGROYINFO = GETWEALTHCATEGROYINFO;
    }

    /**
     * Shares its simple name with the request's inner class but is a distinct type nested here;
     * unlike the request version, it extends BaseCommandBean.
     */
    public class GetWealthCateGroyInfo  extends BaseCommandBean{
        private String growthtype;
        private String category;

        /**
         * Under default naming the capitalised Data is its own JSON key, unlike the lowercase
         * filter keys beside it.
         */
        private List<GetWealthHomeBean> Data;

        public List<GetWealthHomeBean> getData() {
            return Data;
        }

        public void setData(List<GetWealthHomeBean> data) {
            Data = data;
        }

        public String getGrowthtype() {
            return growthtype;
        }

        public void setGrowthtype(String growthtype) {
            this.growthtype = growthtype;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }
    }
}
