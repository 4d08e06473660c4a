/*
 * Carries one RmsPayTipsBean; Gson maps the RMSORDER field to the JSON key RMSPAYTIPS, and
 * getPAYLATERREPAY and setPAYLATERREPAY are its only accessors.
 */
package com.mirilia.model.food;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class RmsPayTipsReqBean extends BaseCommandsBean {

    @SerializedName("RMSPAYTIPS")
    private RmsPayTipsBean RMSORDER;

    public RmsPayTipsBean getPAYLATERREPAY() {
        return RMSORDER;
    }

    public void setPAYLATERREPAY(RmsPayTipsBean RMSORDER) {
        this.RMSORDER = RMSORDER;
    }
}
