/*
 * Maps a JSON reply: Gson reads the object under "ADDSHOPPINGCARTNEW" into the nested AddShopCard,
 * whose Result and ErrorCode come from keys with the same capitalised names. The reply also
 * inherits whatever BaseCommandsBean declares.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class AddShopCardResBean extends BaseCommandsBean {

    @SerializedName("ADDSHOPPINGCARTNEW")
    private AddShopCard ADDSHOPPINGCARTNEW;

    public AddShopCard getADDSHOPPINGCARTNEW() {
        return ADDSHOPPINGCARTNEW;
    }

    public void setADDSHOPPINGCARTNEW(AddShopCard ADDSHOPPINGCARTNEW) {
        this.ADDSHOPPINGCARTNEW = ADDSHOPPINGCARTNEW;
    }

    /**
     * An inner class whose two int fields stay 0 when the reply omits them, so a 0 cannot be told
     * apart from a missing key.
     */
    public class AddShopCard{
        @SerializedName("Result")
        private int Result;
        @SerializedName("ErrorCode")
        private int ErrorCode;

        public int getResult() {
            return Result;
        }

        public void setResult(int result) {
            Result = result;
        }

        public int getErrorCode() {
            return ErrorCode;
        }

        public void setErrorCode(int errorCode) {
            ErrorCode = errorCode;
        }
    }
}
