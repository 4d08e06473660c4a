/*
 * Reads the GETETHERHISTORY response: the nested GetEtherHistory, which extends BaseCommandBean,
 * holds a list of EtherHistoryBean under Data.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class EtherHistoryResBean extends BaseCommandsBean {
    @SerializedName("GETETHERHISTORY")
    private GetEtherHistory GETETHERHISTORY;

    public GetEtherHistory getGETETHERHISTORY() {
        return GETETHERHISTORY;
    }

    public void setGETETHERHISTORY(GetEtherHistory GETETHERHISTORY) {
        this.GETETHERHISTORY = GETETHERHISTORY;
    }

    public class GetEtherHistory extends  BaseCommandBean{
        /**
         * Null rather than empty when Data is missing, so check it before iterating; the getter
         * returns the stored list itself.
         */
        @SerializedName("Data")
        private List<EtherHistoryBean> Data;

        public List<EtherHistoryBean> getData() {
            return Data;
        }

        public void setData(List<EtherHistoryBean> data) {
            Data = data;
        }
    }
}
