/*
 * Builds the request body for binding a card. An AddGamescCard is filled through its setters and
 * attached with setADDGAMESCARD, and Gson writes it under the ADDGAMESCARD key.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 绑定一张加油卡（请求数据）
 */
public class AddGamescCardReqBean extends BaseCommandsBean {
    @SerializedName("ADDGAMESCARD")
    private AddGamescCard ADDGAMESCARD;

    public void setADDGAMESCARD(AddGamescCard ADDGAMESCARD) {
        this.ADDGAMESCARD = ADDGAMESCARD;
    }

    /**
     * As a non-static inner class, an AddGamescCard is created through an outer instance, as
     * req.new AddGamescCard(). Under Gson's default naming its fields go out under their
     * capitalized names, such as Uid.
     */
    public class AddGamescCard {
        private String Uid;
        private String Name; //持卡人
        private String Gamenum; //加油卡卡号
        private int ChargeType; //卡类型
        private String Papernum; //证件号
        private int Papertype; //证件类型

        public void setUid(String uid) {
            this.Uid = uid;
        }

        public void setName(String name) {
            this.Name = name;
        }

        public void setGamenum(String gamenum) {
            this.Gamenum = gamenum;
        }

        public void setChargeType(int chargeType) {
            this.ChargeType = chargeType;
        }

        public void setPapernum(String papernum) {
            this.Papernum = papernum;
        }

        public void setPapertype(int papertype) {
            this.Papertype = papertype;
        }
    }
}
