package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：闪购结算（FLASHSHOPPINGCARTNEW） */
public class FlashShopCartNewReqBean extends BaseCommandsBean {
    @SerializedName("FLASHSHOPPINGCARTNEW")
    private FlashShopCardNew FLASHSHOPPINGCARTNEW;

    public FlashShopCardNew getFLASHSHOPPINGCARTNEW() {
        return FLASHSHOPPINGCARTNEW;
    }

    public void setFLASHSHOPPINGCARTNEW(FlashShopCardNew FLASHSHOPPINGCARTNEW) {
        this.FLASHSHOPPINGCARTNEW = FLASHSHOPPINGCARTNEW;
    }

    public class FlashShopCardNew {
        private String source;
        private String uid;
        private ShopCartBean[] gList;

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

        public ShopCartBean[] getgList() {
            return gList;
        }

        public void setgList(ShopCartBean[] gList) {
            this.gList = gList;
        }
    }
}
