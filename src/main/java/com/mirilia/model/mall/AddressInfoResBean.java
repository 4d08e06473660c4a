/*
 * Maps a JSON reply with the top-level key "GETECOMMERCEADDR" into GetEcommerceAddr, which pairs
 * an int result with a ShopAddressBean read from "data". Reaching the address takes
 * getGETECOMMERCEADDR().getData(), and either step returns null when the reply lacks that key.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class AddressInfoResBean extends BaseCommandsBean {

    @SerializedName("GETECOMMERCEADDR")
    private GetEcommerceAddr GETECOMMERCEADDR;

    public GetEcommerceAddr getGETECOMMERCEADDR() {
        return GETECOMMERCEADDR;
    }

    public void setGETECOMMERCEADDR(GetEcommerceAddr GETECOMMERCEADDR) {
        this.GETECOMMERCEADDR = GETECOMMERCEADDR;
    }

    public class GetEcommerceAddr {

        @SerializedName("data")
        private ShopAddressBean data;

        /**
         * This key is lowercase "result", unlike the capitalised "Result" in the other replies
         * here, and the annotation has to match the JSON exactly.
         */
        @SerializedName("result")
        private int result;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public ShopAddressBean getData() {
            return data;
        }

        public void setData(ShopAddressBean data) {
            this.data = data;
        }
    }
}
