/*
 * Request under RECEIVEETHERPRIVATEKEY that carries a key string and the unit it belongs to.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Imports a private key into the wallet of a currency unit (请求数据).
 */
public class PrivateKeyReqBean extends BaseCommandsBean {
    @SerializedName("RECEIVEETHERPRIVATEKEY")
    private ReceiveEtherPrivateKey RECEIVEETHERPRIVATEKEY;

    public void setRECEIVEETHERPRIVATEKEY(ReceiveEtherPrivateKey RECEIVEETHERPRIVATEKEY) {
        this.RECEIVEETHERPRIVATEKEY = RECEIVEETHERPRIVATEKEY;
    }

    public class ReceiveEtherPrivateKey {
        private String Key;
        private String Unit;

        public void setKey(String key) {
            this.Key = key;
        }

        public void setUnit(String unit) {
            this.Unit = unit;
        }
    }
}
