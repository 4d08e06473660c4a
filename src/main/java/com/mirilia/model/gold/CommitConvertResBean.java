/*
 * Response wrapper: Gson reads the COMMITCONVERT object into an inner class that extends
 * BaseCommandBean and adds ChargeId.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Result of a conversion: the charge id of the new record.
 */
public class CommitConvertResBean extends BaseCommandsBean {
    @SerializedName("COMMITCONVERT")
    private CommitConvert COMMITCONVERT;

    public CommitConvert getCOMMITCONVERT() {
        return COMMITCONVERT;
    }

    public class CommitConvert extends BaseCommandBean {
        /**
         * Returned as a String; it stays null when the response has no ChargeId key.
         */
        private String ChargeId;

        public String getChargeId() {
            return ChargeId;
        }
    }
}
