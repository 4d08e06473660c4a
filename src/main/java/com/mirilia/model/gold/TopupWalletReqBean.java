/*
 * Request under TOPUPWALLET carrying user id, unit, amount, customer id, token and order id, all
 * Strings set through the inner class.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Tops up a wallet from the chosen card (请求数据).
 */
public class TopupWalletReqBean extends BaseCommandsBean {
    @SerializedName("TOPUPWALLET")
    private TopupWallet TOPUPWALLET;

    public void setTOPUPWALLET(TopupWallet TOPUPWALLET) {
        this.TOPUPWALLET = TOPUPWALLET;
    }

    /**
     * Non-static inner class: build it as req.new TopupWallet() and pass it to setTOPUPWALLET.
     */
    public class TopupWallet {
        private String Uid;
        private String Unit;
        private String Amount;
        private String CustomerId;
        private String Token;
        private String order_id;

        public void setUid(String uid) {
            this.Uid = uid;
        }

        public void setUnit(String unit) {
            this.Unit = unit;
        }

        public void setAmount(String amount) {
            this.Amount = amount;
        }

        public void setCustomerId(String customerId) {
            this.CustomerId = customerId;
        }

        public void setToken(String token) {
            this.Token = token;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }
    }
}
