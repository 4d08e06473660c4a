/*
 * Builds the flash-checkout request: a FlashShopCardNew with source, uid and the ShopCartBean
 * array goes under FLASHSHOPPINGCARTNEW. The body has the same shape as the add and delete cart
 * bodies.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：闪购结算（FLASHSHOPPINGCARTNEW） */
public class FlashShopCartNewReqBean extends BaseCommandsBean {
    @SerializedName("FLASHSHOPPINGCARTNEW")
    private FlashShopCardNew FLASHSHOPPINGCARTNEW;

    public void setFLASHSHOPPINGCARTNEW(FlashShopCardNew FLASHSHOPPINGCARTNEW) {
        this.FLASHSHOPPINGCARTNEW = FLASHSHOPPINGCARTNEW;
    }

    /**
     * Inner class, made as request.new FlashShopCardNew(); each field stays null until its setter
     * runs.
     */
    public class FlashShopCardNew {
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
