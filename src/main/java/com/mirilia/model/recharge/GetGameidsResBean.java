/*
 * Reads the reply that lists a user's bound cards under the GETGAMEIDSBYUID key. GetGameids adds
 * the Data list to the fields of BaseCommandBean, and getData returns null when the reply has no
 * Data.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

/**
 * 用户已绑定的加油卡
 */
public class GetGameidsResBean extends BaseCommandsBean {
    @SerializedName("GETGAMEIDSBYUID")
    private GetGameids GETGAMEIDSBYUID;

    public GetGameids getGETGAMEIDSBYUID() {
        return GETGAMEIDSBYUID;
    }

    public class GetGameids extends BaseCommandBean {
        private List<RechargeBean> Data; //已绑定的卡

        public List<RechargeBean> getData() {
            return Data;
        }
    }
}
