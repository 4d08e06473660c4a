/*
 * Builds the share-discount request: a GetCartMutualAid holding only country goes under the
 * GETCARTMUTUALAID key.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：分享折扣（GETCARTMUTUALAID） */
public class GetCartMutualAidReqBean extends BaseCommandsBean {
    @SerializedName("GETCARTMUTUALAID")
    private GetCartMutualAid GETCARTMUTUALAID;

    public void setGETCARTMUTUALAID(GetCartMutualAid GETCARTMUTUALAID) {
        this.GETCARTMUTUALAID = GETCARTMUTUALAID;
    }

    /**
     * Inner class, made as request.new GetCartMutualAid(); unlike the cart requests it sends
     * country, not source or uid.
     */
    public class GetCartMutualAid {
        private String country;

        public void setCountry(String country) {
            this.country = country;
        }
    }
}
