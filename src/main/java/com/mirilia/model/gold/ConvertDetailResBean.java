/*
 * Reads the DETAILCONVERT response: the nested DetailConvert, a BaseCommandBean, carries one
 * ConvertDetailBean under Data and an ErrorCode string. Gson takes the JSON keys from the
 * annotations, so renaming the Java fields leaves the wire format unchanged.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

public class ConvertDetailResBean  extends BaseCommandsBean {
    @SerializedName("DETAILCONVERT")
    private DetailConvert DETAILCONVERT;

    public DetailConvert getDETAILCONVERT() {
        return DETAILCONVERT;
    }

    public void setDETAILCONVERT(DetailConvert DETAILCONVERT) {
        this.DETAILCONVERT = DETAILCONVERT;
    }

    /**
     * An inner class: creating one outside Gson needs an enclosing ConvertDetailResBean, e.g.
     * res.new DetailConvert().
     */
    public class DetailConvert extends  BaseCommandBean{
        @SerializedName("Data")
        private ConvertDetailBean Data;
        @SerializedName("ErrorCode")
        private String ErrorCode;

        public ConvertDetailBean getData() {
            return Data;
        }

        public void setData(ConvertDetailBean data) {
            Data = data;
        }

        public String getErrorCode() {
            return ErrorCode;
        }

        public void setErrorCode(String errorCode) {
            ErrorCode = errorCode;
        }
    }
}
