/*
 * Holds the parsed reply found under the JSON key "ADDGAMESCARD". Gson fills the inner
 * AddGamescCard with an integer "Result" code and a "Data" object shaped as a RechargeBean, and
 * callers read both through the getters.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class AddGamescCardResBean extends BaseCommandsBean {

    @SerializedName("ADDGAMESCARD")
    private AddGamescCard ADDGAMESCARD;

    public AddGamescCard getADDGAMESCARD() {
        return ADDGAMESCARD;
    }

    public void setADDGAMESCARD(AddGamescCard ADDGAMESCARD) {
        this.ADDGAMESCARD = ADDGAMESCARD;
    }

    /**
     * This is a non-static inner class, so code that builds one by hand needs an outer instance,
     * as in bean.new AddGamescCard().
     */
    public class AddGamescCard{
        @SerializedName("Result")
        private int result;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        @SerializedName("Data")
        private RechargeBean data;

        public RechargeBean getData() {
            return data;
        }

        public void setData(RechargeBean data) {
            this.data = data;
        }
    }

}
