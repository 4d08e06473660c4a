/*
 * Request under COMMITSENDBITCOIN with unit, destination address, amount and network fee, all
 * Strings set by the caller.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Sends an amount to an address, with the network fee (请求数据).
 */
public class SendBitcoinReqBean extends BaseCommandsBean {
    @SerializedName("COMMITSENDBITCOIN")
    private CommitSendBitcoin COMMITSENDBITCOIN;

    public void setCOMMITSENDBITCOIN(CommitSendBitcoin COMMITSENDBITCOIN) {
        this.COMMITSENDBITCOIN = COMMITSENDBITCOIN;
    }

    public class CommitSendBitcoin {
        private String Unit;
        private String Address;
        /**
         * Amount and fee are kept apart as text; nothing here sums them or checks their format, so
         * the caller chooses how they are written.
         */
        private String Amount;
        private String Netfee;

        public void setUnit(String unit) {
            this.Unit = unit;
        }

        public void setAddress(String address) {
            this.Address = address;
        }

        public void setAmount(String amount) {
            this.Amount = amount;
        }

        public void setNetfee(String netfee) {
            this.Netfee = netfee;
        }
    }
}
