package com.mirilia.model.jsonentity;

import java.io.Serializable;

/**
 * 注册结果 (USERREGISTER with GETCONFIG and GETMODCONFIG): name is "1" on success, "socketError" or
 * "Error"; note is GETMODCONFIG's code; config the message configs.
 */
public class NoteRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String note;
    private MessageConfigList config;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public MessageConfigList getConfig() {
        return config;
    }

    public void setConfig(MessageConfigList config) {
        this.config = config;
    }
}
