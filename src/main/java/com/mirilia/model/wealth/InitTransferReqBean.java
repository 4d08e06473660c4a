/*
 * Wraps a product id under the key INITWEALTHGOODSINFO to ask for product details before a
 * transfer in.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 转入/购买前的商品信息（请求数据）
 */
public class InitTransferReqBean extends BaseCommandsBean {
    @SerializedName("INITWEALTHGOODSINFO")
    private InitTransferWealth INITWEALTHGOODSINFO;

    public void setINITWEALTHGOODSINFO(InitTransferWealth INITWEALTHGOODSINFO) {
        this.INITWEALTHGOODSINFO = INITWEALTHGOODSINFO;
    }

    /**
     * This is a non-static inner class, so create it as req.new InitTransferWealth().
     */
    public class InitTransferWealth {
        private String gid; //商品ID

        public void setGid(String gid) {
            this.gid = gid;
        }
    }
}
