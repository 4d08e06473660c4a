/*
 * Reads the GETWALLETOPENCOUNTRY response into a list of CountryBean under Countrys, inside the
 * nested GetWalletOpenCountry. Callers reach it through getGETECOMMERCEADDR and
 * setGETECOMMERCEADDR, which read and write the GETWALLETOPENCOUNTRY field; Gson takes the JSON
 * key from the annotation.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class CountryResBean extends BaseCommandsBean {
    @SerializedName("GETWALLETOPENCOUNTRY")
    private GetWalletOpenCountry GETWALLETOPENCOUNTRY;

    public GetWalletOpenCountry getGETECOMMERCEADDR() {
        return GETWALLETOPENCOUNTRY;
    }

    public void setGETECOMMERCEADDR(GetWalletOpenCountry GETECOMMERCEADDR) {
        this.GETWALLETOPENCOUNTRY = GETECOMMERCEADDR;
    }

    public class GetWalletOpenCountry extends  BaseCommandBean{
        @SerializedName("Countrys")
        private List<CountryBean> Countrys;

        public List<CountryBean> getCountrys() {
            return Countrys;
        }

        public void setCountrys(List<CountryBean> countrys) {
            Countrys = countrys;
        }
    }
}
