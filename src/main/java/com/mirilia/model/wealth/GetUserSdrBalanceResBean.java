/*
 * Wraps the user's SDR balance reply: Gson reads the GETUSERSDRBALANCE key into a
 * GetUserSdrBalance object, whose own field is the balance string.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 用户SDR余额Res bean 类
 */
public class GetUserSdrBalanceResBean extends BaseCommandsBean {

    @SerializedName("GETUSERSDRBALANCE")
    private GetUserSdrBalance GETUSERSDRBALANCE;

    public GetUserSdrBalance getGETUSERSDRBALANCE() {
        return GETUSERSDRBALANCE;
    }

    public void setGETUSERSDRBALANCE(GetUserSdrBalance GETUSERSDRBALANCE) {
        this.GETUSERSDRBALANCE = GETUSERSDRBALANCE;
    }

    public  class GetUserSdrBalance extends  BaseCommandBean{

        /**
         * Kept as a String, so any number parsing or formatting is left to the caller; it stays
         * null when the reply omits it.
         */
        private String Balance;

        public String getBalance() {
            return Balance;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }
    }
}
