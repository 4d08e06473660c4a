/*
 * Holds the parsed reply found under the JSON key "AIRTIMELIST". The inner AirTimeList holds flat
 * id and name strings for mobiles and flows, a business id, two card strings and a "Result" code.
 * Its "Data" object is an AirtimeDataBean, whose two RechargeBean lists carry the individual
 * entries.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class AirtimeResBean extends BaseCommandsBean {

    @SerializedName("AIRTIMELIST")
    private AirTimeList AIRTIMELIST;

    public AirTimeList getAIRTIMELIST() {
        return AIRTIMELIST;
    }

    public void setAIRTIMELIST(AirTimeList AIRTIMELIST) {
        this.AIRTIMELIST = AIRTIMELIST;
    }

    public class AirTimeList{

        private String mobiles_id;

        public String getMobiles_id() {
            return mobiles_id;
        }

        public void setMobiles_id(String mobiles_id) {
            this.mobiles_id = mobiles_id;
        }

        private String mobiles_name;

        public String getMobiles_name() {
            return mobiles_name;
        }

        public void setMobiles_name(String mobiles_name) {
            this.mobiles_name = mobiles_name;
        }

        private String flows_id;

        public String getFlows_id() {
            return flows_id;
        }

        public void setFlows_id(String flows_id) {
            this.flows_id = flows_id;
        }

        private String flows_name;

        public String getFlows_name() {
            return flows_name;
        }

        public void setFlows_name(String flows_name) {
            this.flows_name = flows_name;
        }

        private String business_id;

        public String getBusiness_id() {
            return business_id;
        }

        public void setBusiness_id(String business_id) {
            this.business_id = business_id;
        }

        private String Cardarea;

        public String getCardarea() {
            return Cardarea;
        }

        public void setCardarea(String cardarea) {
            Cardarea = cardarea;
        }

        private String Cardname;

        public String getCardname() {
            return Cardname;
        }

        public void setCardname(String cardname) {
            Cardname = cardname;
        }

        /**
         * Left at 0 when the reply carries no "Result" key.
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
         * Null when the reply carries no "Data" object, so check it before calling getMobiles or
         * getFlows.
         */
        @SerializedName("Data")
        private AirtimeDataBean data;

        public AirtimeDataBean getData() {
            return data;
        }

        public void setData(AirtimeDataBean data) {
            this.data = data;
        }
    }
}
