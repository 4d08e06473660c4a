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

    public void setGETPROMOCODECOUPON(GetPromoCodeCoupon GETPROMOCODECOUPON) {
        this.GETPROMOCODECOUPON = GETPROMOCODECOUPON;
    }

    public class GetPromoCodeCoupon {
        @SerializedName("Result")
        private int Result;
        @SerializedName("Msg")
        private String Msg;

        public int getResult() {
            return Result;
        }

        public void setResult(int result) {
            Result = result;
        }

        public String getMsg() {
            return Msg;
        }

        public void setMsg(String msg) {
            Msg = msg;
        }
    }
}
