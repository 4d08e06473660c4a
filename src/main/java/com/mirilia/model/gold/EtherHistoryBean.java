package com.mirilia.model.gold;

import java.io.Serializable;

/**
 * An address sent to before (GETETHERHISTORY), with its logo.
 */
public class EtherHistoryBean implements Serializable {
    private String address;
    private String logo;

    public String getAddress() {
        return address;
    }

    public String getLogo() {
        return logo;
    }
}
