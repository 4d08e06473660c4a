/*
 * Request wrapper that carries a Uid and a CardNum string under the field GAMECARDUNBIND. None of
 * the fields has @SerializedName, so Gson's default naming writes each key exactly as its field
 * name.
 */
package com.mirilia.model.recharge;

import com.mirilia.model.base.BaseCommandsBean;

public class GameCardUnbindReqBean extends BaseCommandsBean {

    private GameiCardUnbind GAMECARDUNBIND;

    public GameiCardUnbind getGAMECARDUNBIND() {
        return GAMECARDUNBIND;
    }

    public void setGAMECARDUNBIND(GameiCardUnbind GAMECARDUNBIND) {
        this.GAMECARDUNBIND = GAMECARDUNBIND;
    }

    /**
     * Built with req.new GameiCardUnbind(). The type name and the field name differ in spelling,
     * and only the field name reaches the JSON.
     */
    public class GameiCardUnbind{

        private String Uid;

        public String getUid() {
            return Uid;
        }

        public void setUid(String uid) {
            Uid = uid;
        }

        private String CardNum;

        public String getCardNum() {
            return CardNum;
        }

        public void setCardNum(String cardNum) {
            CardNum = cardNum;
        }
    }
}
