package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Tops up a wallet from the chosen card (请求数据).
 */
public class TopupWalletReqBean extends BaseCommandsBean {
    @SerializedName("TOPUPWALLET")
    private TopupWallet TOPUPWALLET;

    public TopupWallet getTOPUPWALLET() {
        return TOPUPWALLET;
    }

    public void setTOPUPWALLET(TopupWallet TOPUPWALLET) {
        this.TOPUPWALLET = TOPUPWALLET;
    }

    public class TopupWallet {
        private String Uid;
        private String Unit;
        private String Amount;
        private String CustomerId;
        private String Token;
        private String order_id;

        public String getUid() {
            return Uid;
        }

        public void setUid(String uid) {
            this.Uid = uid;
        }

        public String getUnit() {
            return Unit;
        }

        public void setUnit(String unit) {
            this.Unit = unit;
        }

        public String getAmount() {
            return Amount;
        }

        public void setAmount(String amount) {
            this.Amount = amount;
        }

        public String getCustomerId() {
            return CustomerId;
        }

        public void setCustomerId(String customerId) {
            this.CustomerId = customerId;
        }

        public String getToken() {
            return Token;
        }

        public void setToken(String token) {
            this.Token = token;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }
    }
}
