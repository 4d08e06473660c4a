/*
 * Reads the INITSENDBITCOIN response: the nested InitSendBitcoin, which extends BaseCommandBean,
 * holds the coin details as a BitcoinBean under Data and an ErrorCode string.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

public class BitcoinResBean extends BaseCommandsBean {
    @SerializedName("INITSENDBITCOIN")
    private InitSendBitcoin INITSENDBITCOIN;

    public InitSendBitcoin getINITSENDBITCOIN() {
        return INITSENDBITCOIN;
    }

    public void setINITSENDBITCOIN(InitSendBitcoin INITSENDBITCOIN) {
        this.INITSENDBITCOIN = INITSENDBITCOIN;
    }

    public class InitSendBitcoin extends  BaseCommandBean{
        @SerializedName("Data")
        private BitcoinBean Data;
        /**
         * ErrorCode is text, so compare it with equals rather than ==; Data stays null when the
         * response has no Data key.
         */
        @SerializedName("ErrorCode")
        private String ErrorCode;

        public String getErrorCode() {
            return ErrorCode;
        }

        public void setErrorCode(String errorCode) {
            ErrorCode = errorCode;
        }

        public BitcoinBean getData() {
            return Data;
        }

        public void setData(BitcoinBean data) {
            Data = data;
        }
    }
}
