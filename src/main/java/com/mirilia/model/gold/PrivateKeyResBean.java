/*
 * Response wrapper whose RECEIVEETHERPRIVATEKEY object adds no fields; everything it carries comes
 * from BaseCommandBean.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Result of a private key import (Result only).
 */
public class PrivateKeyResBean extends BaseCommandsBean {
    @SerializedName("RECEIVEETHERPRIVATEKEY")
    private ReceiveEtherPrivateKey RECEIVEETHERPRIVATEKEY;

    /**
     * Returns null when the response lacks that key, so check it before reading.
     */
    public ReceiveEtherPrivateKey getRECEIVEETHERPRIVATEKEY() {
        return RECEIVEETHERPRIVATEKEY;
    }

    public class ReceiveEtherPrivateKey extends BaseCommandBean {
    }
}
