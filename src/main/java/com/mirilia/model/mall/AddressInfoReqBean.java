/*
 * Builds the shipping-address request: a GetEcommerceAddr holding only source goes under the
 * GETECOMMERCEADDR key.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：收货地址（GETECOMMERCEADDR） */
public class AddressInfoReqBean extends BaseCommandsBean {
    @SerializedName("GETECOMMERCEADDR")
    private GetEcommerceAddr GETECOMMERCEADDR;

    public void setGETECOMMERCEADDR(GetEcommerceAddr GETECOMMERCEADDR) {
        this.GETECOMMERCEADDR = GETECOMMERCEADDR;
    }

    /** 用 request.new GetEcommerceAddr() 创建；键为字段名 */
    public class GetEcommerceAddr {
        /**
         * There is no getter, so this value leaves the object only through reflection-based
         * serialization such as Gson's.
         */
        private String source;

        public void setSource(String source) {
            this.source = source;
        }
    }
}
