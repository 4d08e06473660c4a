/*
 * Reads the reply to a card unbind under the GAMECARDUNBIND key. GameCardUnbind adds no fields, so
 * the reply exposes only what BaseCommandBean holds.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 解绑加油卡的结果（Result）
 */
public class GameCardUnbindResBean extends BaseCommandsBean {
    @SerializedName("GAMECARDUNBIND")
    private GameCardUnbind GAMECARDUNBIND;

    public GameCardUnbind getGAMECARDUNBIND() {
        return GAMECARDUNBIND;
    }

    public class GameCardUnbind extends BaseCommandBean {
    }
}
