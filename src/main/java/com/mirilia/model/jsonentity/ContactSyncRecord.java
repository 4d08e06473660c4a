/*
 * Gathers what a login round trip produced into one object, filled field by field through setters
 * and handed to the code that needs each part. As a Serializable it can be passed whole, except
 * authResult, which is transient and so is not written out.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.model.contacts.Contact;
import com.mirilia.webservice.AccountWebService;

import java.io.Serializable;

/**
 * 登录结果 (LOGIN with CHECKFRIENDEXIST, GETCONFIG and GETMODCONFIG): label is LOGIN's Result ("1"
 * success) or "socketTimeOutError"/"socketError"; position is is_email; enabled is HasFriend == 1;
 * type is IsNew; token is GETMODCONFIG's code; timestamp is the server time of the reply.
 */
public class ContactSyncRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compare with equals rather than ==, since the values are strings such as "1" or the socket
     * error names.
     */
    private String label;
    private int position;
    /**
     * Write-only here: there is no getter, so the HasFriend outcome is stored but cannot be read
     * through this class.
     */
    private boolean enabled;
    private int type;
    private Contact contact;
    private MessageConfigList config;
    private String token;
    private long timestamp;
    /**
     * Java serialisation skips transient fields, so a copy read back from a stream returns null
     * from getAuthResult until setAuthResult is called again.
     */
    private transient AccountWebService.AccountData authResult;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public MessageConfigList getConfig() {
        return config;
    }

    public void setConfig(MessageConfigList config) {
        this.config = config;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public AccountWebService.AccountData getAuthResult() {
        return authResult;
    }

    public void setAuthResult(AccountWebService.AccountData authResult) {
        this.authResult = authResult;
    }
}
