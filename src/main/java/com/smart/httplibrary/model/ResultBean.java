/*
 * Single Result code read by Gson from the "Result" key, left at 0 when that key is absent.
 */
package com.smart.httplibrary.model;

import com.google.gson.annotations.SerializedName;

public class ResultBean {
    @SerializedName(value = "Result")
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
