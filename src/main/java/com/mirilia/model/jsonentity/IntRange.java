/*
 * Holds a result and a change time; getEnd returns result, while changeTime can be set but not
 * read back here.
 */
package com.mirilia.model.jsonentity;

import java.io.Serializable;

/** 结果与变更时间 */
public class IntRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private int result;
    private int changeTime;

    public int getEnd() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setChangeTime(int changeTime) {
        this.changeTime = changeTime;
    }
}
