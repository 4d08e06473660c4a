/*
 * Holds the parsed reply found under the JSON key "SINOPECREGLIST". The inner SinopecRegList holds
 * a business id, an integer result code and a "Data" payload shaped as a SinopecRegDataBean, which
 * callers read through getData.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class SinopecRegResBean extends BaseCommandsBean {

    @SerializedName("SINOPECREGLIST")
    private SinopecRegList SINOPECREGLIST;

    public SinopecRegList getSINOPECREGLIST() {
        return SINOPECREGLIST;
    }

    public void setSINOPECREGLIST(SinopecRegList SINOPECREGLIST) {
        this.SINOPECREGLIST = SINOPECREGLIST;
    }

    public class SinopecRegList{

        /**
         * Unannotated, so its JSON key is "business_id" exactly.
         */
        private String business_id;

        public String getBusiness_id() {
            return business_id;
        }

        public void setBusiness_id(String business_id) {
            this.business_id = business_id;
        }

        /**
         * Stays 0 when the reply has no "Result" key.
         */
        @SerializedName("Result")
        private int result;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        /**
         * Null when the reply carries no "Data" object, so guard it before reading the goods or
         * list fields.
         */
        @SerializedName("Data")
        private SinopecRegDataBean data;

        public SinopecRegDataBean getData() {
            return data;
        }

        public void setData(SinopecRegDataBean data) {
            this.data = data;
        }
    }


}
