/*
 * Gson model of a top-up reply: the object under the TOPUPWALLET key becomes a TopupWallet, a
 * BaseCommandBean that also carries two message strings.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Result of a top-up, with the server's messages when it fails.
 */
public class TopupWalletResBean extends BaseCommandsBean {
    /**
     * Gson fills this from the TOPUPWALLET key and leaves it null when the reply lacks that key.
     */
    @SerializedName("TOPUPWALLET")
    private TopupWallet TOPUPWALLET;

    public TopupWallet getTOPUPWALLET() {
        return TOPUPWALLET;
    }

    public class TopupWallet extends BaseCommandBean {
        private String Message;
        private String Msg;

        public String getMessage() {
            return Message;
        }

        public String getMsg() {
            return Msg;
        }
    }
}
