/*
 * Holds a fee result: Result, Message, one overall float fee and a data list of feeList entries,
 * each pairing a business_id with its own mail_fee. Nothing here sums the per-business mail_fee
 * values or compares them with fee; both are stored as received.
 */
package com.mirilia.model.mall;

import java.util.List;

public class FeeModel {

    private int Result;
    private String Message;
    private float fee;
    private List<feeList> data;

    public float getFee() {
        return fee;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public List<feeList> getData() {
        return data;
    }

    public void setData(List<feeList> data) {
        this.data = data;
    }

    /**
     * Its fields are public as well as exposed by getters, so callers can read or write them
     * either way.
     */
    public class feeList {
        public String business_id;
        public float mail_fee;

        public String getBusiness_id() {
            return business_id;
        }

        public void setBusiness_id(String business_id) {
            this.business_id = business_id;
        }

        public float getMail_fee() {
            return mail_fee;
        }

        public void setMail_fee(float mail_fee) {
            this.mail_fee = mail_fee;
        }
    }
}
