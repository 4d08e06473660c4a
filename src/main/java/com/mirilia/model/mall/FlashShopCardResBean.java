/*
 * Maps the reply under the same "FLASHSHOPPINGCART" key that the request uses into a
 * FlashShopCard, which extends BaseCommandBean and adds a gList of FlashShopCardBean. The outer
 * class extends BaseCommandsBean, which is a different type.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class FlashShopCardResBean extends BaseCommandsBean {

    @SerializedName("FLASHSHOPPINGCART")
    private FlashShopCard FLASHSHOPPINGCART;

    public FlashShopCard getFLASHSHOPPINGCART() {
        return FLASHSHOPPINGCART;
    }

    public void setFLASHSHOPPINGCART(FlashShopCard FLASHSHOPPINGCART) {
        this.FLASHSHOPPINGCART = FLASHSHOPPINGCART;
    }

    public class FlashShopCard extends BaseCommandBean {

        /**
         * Package-private, so code in this package can reach gList without the getter.
         */
        List<FlashShopCardBean> gList;

        public List<FlashShopCardBean> getgList() {
            return gList;
        }

        public void setgList(List<FlashShopCardBean> gList) {
            this.gList = gList;
        }

    }

}
