/*
 * Carries only the notice time, a long read from JSON, which is 0 when absent.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 积分通知的内容 */
public class IpointsNoteBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private long time;

    public long getTime() {
        return time;
    }
}
