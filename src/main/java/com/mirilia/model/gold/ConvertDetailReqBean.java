/*
 * Request for one conversion's detail: a DETAILCONVERT object carrying just the charge id.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Detail of one conversion, by its charge id (请求数据).
 */
public class ConvertDetailReqBean extends BaseCommandsBean {
    @SerializedName("DETAILCONVERT")
    private DetailConvert DETAILCONVERT;

    public void setDETAILCONVERT(DetailConvert DETAILCONVERT) {
        this.DETAILCONVERT = DETAILCONVERT;
    }

    /**
     * Non-static inner class, built through an outer instance: req.new DetailConvert().
     */
    public class DetailConvert {
        private String ChargeId;

        public void setChargeId(String chargeId) {
            this.ChargeId = chargeId;
        }
    }
}
