/*
 * Builds the add-to-cart request for JSON: the AddShopCard body goes under the ADDSHOPPINGCARTNEW
 * key and carries the source, the user id and the array of ShopCartBean goods.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：加入购物车（ADDSHOPPINGCARTNEW） */
public class AddShopCardReqBean extends BaseCommandsBean {
    @SerializedName("ADDSHOPPINGCARTNEW")
    private AddShopCard ADDSHOPPINGCARTNEW;

    public void setADDSHOPPINGCARTNEW(AddShopCard ADDSHOPPINGCARTNEW) {
        this.ADDSHOPPINGCARTNEW = ADDSHOPPINGCARTNEW;
    }

    /**
     * Non-static inner class, so create it as request.new AddShopCard(); gList is written under
     * its own field name, and each field stays null until its setter runs.
     */
    public class AddShopCard {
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
