/*
 * Response wrapper: the COMMITSENDBITCOIN object extends BaseCommandBean and adds the remaining
 * balance.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Result of a send: the balance left.
 */
public class SendBitcoinResBean extends BaseCommandsBean {
    @SerializedName("COMMITSENDBITCOIN")
    private CommitSendBitcoin COMMITSENDBITCOIN;

    public CommitSendBitcoin getCOMMITSENDBITCOIN() {
        return COMMITSENDBITCOIN;
    }

    public class CommitSendBitcoin extends BaseCommandBean {
        /**
         * A String, so any arithmetic needs parsing; it stays null when the response has no
         * Balance key.
         */
        private String Balance;

        public String getBalance() {
            return Balance;
        }
    }
}
