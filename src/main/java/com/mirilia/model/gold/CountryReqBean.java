/*
 * Builds the GETWALLETOPENCOUNTRY request; its nested GetWalletOpenCountry has no fields, so Gson
 * writes it as an empty object under that key once set, while leaving it null omits the key under
 * Gson's default settings.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class CountryReqBean extends BaseCommandsBean {

    @SerializedName("GETWALLETOPENCOUNTRY")
    private GetWalletOpenCountry GETWALLETOPENCOUNTRY;

    public GetWalletOpenCountry getGETWALLETOPENCOUNTRY() {
        return GETWALLETOPENCOUNTRY;
    }

    public void setGETWALLETOPENCOUNTRY(GetWalletOpenCountry GETWALLETOPENCOUNTRY) {
        this.GETWALLETOPENCOUNTRY = GETWALLETOPENCOUNTRY;
    }

    public class GetWalletOpenCountry{
    }

}
