package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Result of a top-up, with the server's messages when it fails.
 */
public class TopupWalletResBean extends BaseCommandsBean {
    @SerializedName("TOPUPWALLET")
    private TopupWallet TOPUPWALLET;

    public TopupWallet getTOPUPWALLET() {
        return TOPUPWALLET;
    }

    public void setTOPUPWALLET(TopupWallet TOPUPWALLET) {
        this.TOPUPWALLET = TOPUPWALLET;
    }

    public class TopupWallet extends BaseCommandBean {
        private String Message;
        private String Msg;

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            this.Message = message;
        }

        public String getMsg() {
            return Msg;
        }

        public void setMsg(String msg) {
            this.Msg = msg;
        }
    }
}
