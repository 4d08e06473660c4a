/*
 * Request wrapper that carries a phone number under the field AIRTIMELIST. Neither field has
 * @SerializedName, so Gson's default naming would emit the keys "AIRTIMELIST" and "Phone" exactly
 * as written.
 */
package com.mirilia.model.recharge;

import com.mirilia.model.base.BaseCommandsBean;

public class AirtimeReqBean extends BaseCommandsBean {

    private AirTimeList AIRTIMELIST;

    public AirTimeList getAIRTIMELIST() {
        return AIRTIMELIST;
    }

    public void setAIRTIMELIST(AirTimeList AIRTIMELIST) {
        this.AIRTIMELIST = AIRTIMELIST;
    }

    /**
     * This is a non-static inner class, so create it with req.new AirTimeList() before setting
     * Phone.
     */
    public class AirTimeList{

        private String Phone;

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }
    }
}
