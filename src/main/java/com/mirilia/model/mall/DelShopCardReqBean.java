/*
 * Builds the cart-removal request: a DelShopCard with source, uid and the ShopCartBean array goes
 * under DELSHOPPINGCARTNEW. Its body has the same shape as the add-to-cart body; only the key
 * differs.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：删除购物车商品（DELSHOPPINGCARTNEW） */
public class DelShopCardReqBean extends BaseCommandsBean {
    @SerializedName("DELSHOPPINGCARTNEW")
    private DelShopCard DELSHOPPINGCARTNEW;

    public void setDELSHOPPINGCARTNEW(DelShopCard DELSHOPPINGCARTNEW) {
        this.DELSHOPPINGCARTNEW = DELSHOPPINGCARTNEW;
    }

    /**
     * Inner class, made as request.new DelShopCard(); gList holds the cart entries the request
     * names.
     */
    public class DelShopCard {
        private String source;
        private String uid;
        private ShopCartBean[] gList;

        public void setSource(String source) {
            this.source = source;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setgList(ShopCartBean[] gList) {
            this.gList = gList;
        }
    }
}
