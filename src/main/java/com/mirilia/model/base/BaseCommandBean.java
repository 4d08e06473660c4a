/*
 * Gson maps the JSON key "Result" onto the field through @SerializedName; a missing key leaves it
 * at 0.
 */
package com.mirilia.model.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 单个命令的结果基类：Result 为 1 表示成功
 */
public class BaseCommandBean implements Serializable {

    @SerializedName("Result")
    private int Result;

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }
}
