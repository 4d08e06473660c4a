/*
 * Reads the INITCONVERT response into two ConvertBean lists, Contract and Legal, inside the nested
 * InitConvert. Either list is null, not empty, when its key is absent, so loops over getLegal() or
 * getContract() must check first.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

/**
 * Gold 数字货币
 */
public class ConvertResBean extends BaseCommandsBean {
    @SerializedName("INITCONVERT")
    private InitConvert INITCONVERT;

    public InitConvert getINITCONVERT() {
        return INITCONVERT;
    }

    public void setINITCONVERT(InitConvert INITCONVERT) {
        this.INITCONVERT = INITCONVERT;
    }

    /**
     * Extends BaseCommandBean, so Gson also fills that base's fields from the same JSON object as
     * Contract and Legal.
     */
    public class InitConvert extends  BaseCommandBean{
        @SerializedName("Contract")
        private List<ConvertBean> Contract;
        @SerializedName("Legal")
        private List<ConvertBean> Legal;

        public List<ConvertBean> getLegal() {
            return Legal;
        }

        public void setLegal(List<ConvertBean> legal) {
            Legal = legal;
        }

        public List<ConvertBean> getContract() {
            return Contract;
        }

        public void setContract(List<ConvertBean> contract) {
            Contract = contract;
        }
    }
}
