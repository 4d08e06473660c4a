/*
 * Builds the promo-code request: a GetPromoCodeCoupon carrying the code string goes under the
 * GETPROMOCODECOUPON key.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：兑换优惠码（GETPROMOCODECOUPON） */
public class GetPromoCodeCouponReqBean extends BaseCommandsBean {
    @SerializedName("GETPROMOCODECOUPON")
    private GetPromoCodeCoupon GETPROMOCODECOUPON;

    public void setGETPROMOCODECOUPON(GetPromoCodeCoupon GETPROMOCODECOUPON) {
        this.GETPROMOCODECOUPON = GETPROMOCODECOUPON;
    }

    /**
     * Inner class, made as request.new GetPromoCodeCoupon(); code stays null until setCode runs.
     */
    public class GetPromoCodeCoupon {
        private String code;

        public void setCode(String code) {
            this.code = code;
        }
    }
}
