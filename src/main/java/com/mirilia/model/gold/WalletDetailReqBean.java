/*
 * Request for the GETWALLETDETAILBYTYPE command. The caller fills a GetWalletDetailByType through
 * its setters and attaches it with setGETWALLETDETAILBYTYPE, and Gson writes it under that key.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * One wallet's records (请求数据): the country, the currency unit and the page.
 */
public class WalletDetailReqBean extends BaseCommandsBean {
    @SerializedName("GETWALLETDETAILBYTYPE")
    private GetWalletDetailByType GETWALLETDETAILBYTYPE;

    public void setGETWALLETDETAILBYTYPE(GetWalletDetailByType GETWALLETDETAILBYTYPE) {
        this.GETWALLETDETAILBYTYPE = GETWALLETDETAILBYTYPE;
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing request, as in req.new
     * GetWalletDetailByType().
     */
    public class GetWalletDetailByType {
        private String Country;
        private String Unit;
        /**
         * An int, so a page that is never set is sent as 0 rather than left out.
         */
        private int Page;

        public void setCountry(String country) {
            this.Country = country;
        }

        public void setUnit(String unit) {
            this.Unit = unit;
        }

        public void setPage(int page) {
            this.Page = page;
        }
    }
}
