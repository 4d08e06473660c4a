/*
 * Holds the parsed reply found under the JSON key "ADDRECHARGECOUPON". The inner AddRecharge
 * carries an order id, a message and an integer result code, and callers read each through a plain
 * getter once Gson has filled them.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class AddRechargeResBean extends BaseCommandsBean {

    @SerializedName("ADDRECHARGECOUPON")
    private AddRecharge ADDRECHARGECOUPON;

    public AddRecharge getADDRECHARGECOUPON() {
        return ADDRECHARGECOUPON;
    }

    public void setADDRECHARGECOUPON(AddRecharge ADDRECHARGECOUPON) {
        this.ADDRECHARGECOUPON = ADDRECHARGECOUPON;
    }

    public class AddRecharge{

        private String order_id;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        private String Message;

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }

        /**
         * Stays 0 when the reply has no "Result" key, because Gson leaves an absent int field at
         * its Java default.
         */
        @SerializedName("Result")
        private int result;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

}
