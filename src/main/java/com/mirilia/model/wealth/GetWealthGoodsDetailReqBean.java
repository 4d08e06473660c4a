/*
 * Wraps a product type under the key GETWEALTHGOODSDETAIL for a goods detail request.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 理财商品详情，按产品类型（请求数据）
 */
public class GetWealthGoodsDetailReqBean extends BaseCommandsBean {
    @SerializedName("GETWEALTHGOODSDETAIL")
    private GetWealthGoodsDetail GETWEALTHGOODSDETAIL;

    public void setGETWEALTHGOODSDETAIL(GetWealthGoodsDetail GETWEALTHGOODSDETAIL) {
        this.GETWEALTHGOODSDETAIL = GETWEALTHGOODSDETAIL;
    }

    /**
     * This is a non-static inner class. Create it as req.new GetWealthGoodsDetail(), then hand it
     * to the setter.
     */
    public class GetWealthGoodsDetail {
        private String type; //产品类型

        public void setType(String type) {
            this.type = type;
        }
    }
}
