/*
 * Builds the GETETHERHISTORY request, whose nested GetEtherHistory carries Unit and Uid strings.
 * Neither inner field has @SerializedName, so under Gson's default naming their keys are the field
 * names Unit and Uid.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class EtherHistoryReqBean extends BaseCommandsBean {
    @SerializedName("GETETHERHISTORY")
    private GetEtherHistory GETETHERHISTORY;

    public GetEtherHistory getGETETHERHISTORY() {
        return GETETHERHISTORY;
    }

    public void setGETETHERHISTORY(GetEtherHistory GETETHERHISTORY) {
        this.GETETHERHISTORY = GETETHERHISTORY;
    }

    /**
     * A non-static inner class; create it as req.new GetEtherHistory() and pass it to
     * setGETETHERHISTORY.
     */
    public class GetEtherHistory {
        private String Unit;
        private String Uid;

        public String getUnit() {
            return Unit;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        public String getUid() {
            return Uid;
        }

        public void setUid(String uid) {
            Uid = uid;
        }
    }
}
