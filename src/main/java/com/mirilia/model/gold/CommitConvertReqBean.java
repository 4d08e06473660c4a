/*
 * Request that converts an amount from one unit to another, wrapped under the COMMITCONVERT key on
 * top of BaseCommandsBean.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Converts an amount of one currency into another (请求数据).
 */
public class CommitConvertReqBean extends BaseCommandsBean {
    @SerializedName("COMMITCONVERT")
    private CommitConvert COMMITCONVERT;

    public void setCOMMITCONVERT(CommitConvert COMMITCONVERT) {
        this.COMMITCONVERT = COMMITCONVERT;
    }

    /**
     * A non-static inner class, so an instance needs an enclosing one: req.new CommitConvert().
     */
    public class CommitConvert {
        private String FromNum;
        private String FromUnit;
        private String ToNum;
        private String ToUnit;

        public void setFromNum(String fromNum) {
            this.FromNum = fromNum;
        }

        public void setFromUnit(String fromUnit) {
            this.FromUnit = fromUnit;
        }

        public void setToNum(String toNum) {
            this.ToNum = toNum;
        }

        public void setToUnit(String toUnit) {
            this.ToUnit = toUnit;
        }
    }
}
