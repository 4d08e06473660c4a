/*
 * Reads the promo-code reply: the GETPROMOCODECOUPON object holds a numeric Result and a Msg text.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 响应：兑换优惠码（GETPROMOCODECOUPON） */
public class GetPromoCodeCouponResBean extends BaseCommandsBean {
    @SerializedName("GETPROMOCODECOUPON")
    private GetPromoCodeCoupon GETPROMOCODECOUPON;

    public GetPromoCodeCoupon getGETPROMOCODECOUPON() {
        return GETPROMOCODECOUPON;
    }

    public class GetPromoCodeCoupon {
        /**
         * The keys are capitalised as Result and Msg; a missing Result reads as 0 and a missing
         * Msg as null, so an absent code cannot be told apart from a code of 0.
         */
        @SerializedName("Result")
        private int Result;
        @SerializedName("Msg")
        private String Msg;

        public int getResult() {
            return Result;
        }

        public String getMsg() {
            return Msg;
        }
    }
}
