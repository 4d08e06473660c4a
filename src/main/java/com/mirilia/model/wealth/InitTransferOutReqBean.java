/*
 * Wraps a product id under the key INITTRANSFERWEALTHOUT to ask for product details before a
 * transfer out.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 转出/卖出前的商品信息（请求数据）
 */
public class InitTransferOutReqBean extends BaseCommandsBean {
    @SerializedName("INITTRANSFERWEALTHOUT")
    private InitTransferWealthOut INITTRANSFERWEALTHOUT;

    public void setINITTRANSFERWEALTHOUT(InitTransferWealthOut INITTRANSFERWEALTHOUT) {
        this.INITTRANSFERWEALTHOUT = INITTRANSFERWEALTHOUT;
    }

    /**
     * This is a non-static inner class, so create it as req.new InitTransferWealthOut().
     */
    public class InitTransferWealthOut {
        private String gid; //商品ID

        public void setGid(String gid) {
            this.gid = gid;
        }
    }
}
