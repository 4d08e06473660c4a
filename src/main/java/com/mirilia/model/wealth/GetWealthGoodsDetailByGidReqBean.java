/*
 * Wraps a product id under the key GETWEALTHDETAILBYID for a goods detail request.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 理财商品详情，按商品ID（请求数据）
 */
public class GetWealthGoodsDetailByGidReqBean extends BaseCommandsBean {
    @SerializedName("GETWEALTHDETAILBYID")
    private GetWealthGoodsDetailByGid GETWEALTHDETAILBYID;

    public void setGETWEALTHDETAILBYID(GetWealthGoodsDetailByGid GETWEALTHDETAILBYID) {
        this.GETWEALTHDETAILBYID = GETWEALTHDETAILBYID;
    }

    /**
     * This is a non-static inner class. Create it through an outer instance, as in req.new
     * GetWealthGoodsDetailByGid(), then pass it to the setter.
     */
    public class GetWealthGoodsDetailByGid {
        private String gid; //商品ID

        public void setGid(String gid) {
            this.gid = gid;
        }
    }
}
