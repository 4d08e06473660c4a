/*
 * Serializable wrapper that pairs a boxed Long id with a MessageConfig. The id can be null because
 * it is boxed.
 */
package com.mirilia.provider;

import java.io.Serializable;

public class DBMessageConfig implements Serializable {
    private static final long serialVersionUID = 1l;

    private Long id;
    private MessageConfig config;

    public DBMessageConfig(Long id, MessageConfig config) {
        this.id = id;
        this.config = config;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public MessageConfig getConfig() {
        return config;
    }

    public void setConfig(MessageConfig config) {
        this.config = config;
    }


}
