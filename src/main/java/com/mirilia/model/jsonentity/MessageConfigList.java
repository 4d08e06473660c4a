/*
 * Holds the message config list with a version and a timestamp. getConfigList and getConfigs
 * return the same stored list, and setConfigs keeps the caller's reference without copying.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.provider.MessageConfig;

import java.io.Serializable;
import java.util.List;

/** 消息配置 */
public class MessageConfigList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * version and timestamp both read 0 until set, which callers may need to tell apart from a
     * real value.
     */
    private int version;
    private long timestamp;
    private List<MessageConfig> configs;

    /**
     * 同 getConfigs()
     */
    public List<MessageConfig> getConfigList() {
        return configs;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<MessageConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<MessageConfig> configs) {
        this.configs = configs;
    }
}
