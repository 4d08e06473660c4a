/*
 * Builds the request for the list of top-up amounts. A SinopecRegList holding only the user id is
 * created through an outer instance and attached under the SINOPECREGLIST key.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 加油卡充值的面额列表（请求数据）
 */
public class SinopecRegReqBean extends BaseCommandsBean {
    @SerializedName("SINOPECREGLIST")
    private SinopecRegList SINOPECREGLIST;

    public void setSINOPECREGLIST(SinopecRegList SINOPECREGLIST) {
        this.SINOPECREGLIST = SINOPECREGLIST;
    }

    public class SinopecRegList {
        private String Uid;

        public void setUid(String uid) {
            this.Uid = uid;
        }
    }
}
