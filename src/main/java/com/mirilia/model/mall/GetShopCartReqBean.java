package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：购物车（GETSHOPPINGCARTNEW） */
public class GetShopCartReqBean extends BaseCommandsBean {
    @SerializedName("GETSHOPPINGCARTNEW")
    private GetShopCard GETSHOPPINGCARTNEW;

    public GetShopCard getGETSHOPPINGCARTNEW() {
        return GETSHOPPINGCARTNEW;
    }

    public void setGETSHOPPINGCARTNEW(GetShopCard GETSHOPPINGCARTNEW) {
        this.GETSHOPPINGCARTNEW = GETSHOPPINGCARTNEW;
    }

    public class GetShopCard {
        private String source;
        private String uid;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
