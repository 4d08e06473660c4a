/*
 * Shapes a JSON body keyed "FLASHSHOPPINGCART" whose FlashShopCard carries a source string and a
 * gList of FlashShopCardBean entries. The inner fields have no annotation, so Gson writes them
 * under "source" and "gList". With default settings, a null source or list is left out of the
 * output rather than sent as null.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class FlashShopCardReqBean extends BaseCommandsBean {

    @SerializedName("FLASHSHOPPINGCART")
    private FlashShopCard FLASHSHOPPINGCART;

    public FlashShopCard getFLASHSHOPPINGCART() {
        return FLASHSHOPPINGCART;
    }

    public void setFLASHSHOPPINGCART(FlashShopCard FLASHSHOPPINGCART) {
        this.FLASHSHOPPINGCART = FLASHSHOPPINGCART;
    }

    public class FlashShopCard {

        /**
         * 闪购数据来源
         */
        private String source;

        /**
         * 闪购商品列表
         */
        private List<FlashShopCardBean> gList;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public List<FlashShopCardBean> getgList() {
            return gList;
        }

        public void setgList(List<FlashShopCardBean> gList) {
            this.gList = gList;
        }
    }
}
