/*
 * Holds the parsed reply found under the JSON key "ALLPAPERTYPES". The inner AllPaperTypes carries
 * an integer result code and a list of CommonDataBean entries, which callers read through
 * getResult and getData.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;
import com.mirilia.model.common.CommonDataBean;

import java.util.List;

public class AllPaperTypesResBean extends BaseCommandsBean {

    @SerializedName("ALLPAPERTYPES")
    private AllPaperTypes ALLPAPERTYPES;

    public AllPaperTypes getALLPAPERTYPES() {
        return ALLPAPERTYPES;
    }

    public void setALLPAPERTYPES(AllPaperTypes ALLPAPERTYPES) {
        this.ALLPAPERTYPES = ALLPAPERTYPES;
    }

    public class AllPaperTypes{

        @SerializedName("Result")
        private int result;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        /**
         * The JSON key is "List" while the field and its accessors are named data. Renaming the
         * field leaves parsing intact, but changing the annotation value breaks it.
         */
        @SerializedName("List")
        private List<CommonDataBean> data;

        public List<CommonDataBean> getData() {
            return data;
        }

        public void setData(List<CommonDataBean> data) {
            this.data = data;
        }
    }
}
