/*
 * Builds the cart-fetch request: a GetShopCard with source and uid goes under GETSHOPPINGCARTNEW;
 * unlike the add and delete requests, it carries no goods array.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：购物车（GETSHOPPINGCARTNEW） */
public class GetShopCartReqBean extends BaseCommandsBean {
    @SerializedName("GETSHOPPINGCARTNEW")
    private GetShopCard GETSHOPPINGCARTNEW;

    public void setGETSHOPPINGCARTNEW(GetShopCard GETSHOPPINGCARTNEW) {
        this.GETSHOPPINGCARTNEW = GETSHOPPINGCARTNEW;
    }

    /**
     * Inner class, made as request.new GetShopCard().
     */
    public class GetShopCard {
        private String source;
        private String uid;

        public void setSource(String source) {
            this.source = source;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
