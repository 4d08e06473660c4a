/*
 * Builds the INITSENDBITCOIN request, whose nested InitSendBitcoin carries only the Unit string;
 * Gson writes it under the annotated key.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class BitcoinReqBean extends BaseCommandsBean {
    @SerializedName("INITSENDBITCOIN")
    private InitSendBitcoin INITSENDBITCOIN;

    public InitSendBitcoin getINITSENDBITCOIN() {
        return INITSENDBITCOIN;
    }

    public void setINITSENDBITCOIN(InitSendBitcoin INITSENDBITCOIN) {
        this.INITSENDBITCOIN = INITSENDBITCOIN;
    }
    /**
     * Inner, not static, so it is created through an outer instance, e.g. req.new
     * InitSendBitcoin().
     */
    public class InitSendBitcoin {
        private String Unit;

        public String getUnit() {
            return Unit;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }
    }

}
