/*
 * A read-only order notice from JSON: a status code and a time, both 0 when their keys are absent.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 订单通知的内容：status 99、5 等 */
public class NoteBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int status;
    private long time;

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }
}
