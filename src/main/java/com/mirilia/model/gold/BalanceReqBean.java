/*
 * Builds the GETUSEROPENWALLETINFO request: Gson writes the nested GetUserOpenWalletInfo under
 * that key, and its one field holds Country.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class BalanceReqBean extends BaseCommandsBean {
    @SerializedName("GETUSEROPENWALLETINFO")
    private GetUserOpenWalletInfo GETUSEROPENWALLETINFO;

    public GetUserOpenWalletInfo getGETUSEROPENWALLETINFO() {
        return GETUSEROPENWALLETINFO;
    }

    public void setGETUSEROPENWALLETINFO(GetUserOpenWalletInfo GETUSEROPENWALLETINFO) {
        this.GETUSEROPENWALLETINFO = GETUSEROPENWALLETINFO;
    }
    /**
     * A non-static inner class, so code outside creates it from an instance, e.g. req.new
     * GetUserOpenWalletInfo(), before passing it to the setter.
     */
    public class GetUserOpenWalletInfo {
        private String Country;

        public String getCountry() {
            return Country;
        }

        public void setCountry(String country) {
            Country = country;
        }
    }

}
