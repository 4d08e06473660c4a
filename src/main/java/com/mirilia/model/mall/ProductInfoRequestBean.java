/*
 * Builds the goods-detail request: a GetEcommerceDetail with goods_id and source goes under the
 * GETECOMMERCEDETAIL key; the reply shape is ProductInfoResponseBean.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：商品详情（GETECOMMERCEDETAIL） */
public class ProductInfoRequestBean extends BaseCommandsBean {
    @SerializedName("GETECOMMERCEDETAIL")
    private GetEcommerceDetail GETECOMMERCEDETAIL;

    public void setGETECOMMERCEDETAIL(GetEcommerceDetail GETECOMMERCEDETAIL) {
        this.GETECOMMERCEDETAIL = GETECOMMERCEDETAIL;
    }

    /**
     * Inner class, made as request.new GetEcommerceDetail(); goods_id is sent as text.
     */
    public class GetEcommerceDetail {
        private String goods_id;
        private String source;

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
