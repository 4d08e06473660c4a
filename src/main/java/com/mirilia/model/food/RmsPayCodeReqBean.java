/*
 * Carries one RmsPayCodeBean in a BaseCommandsBean subclass; Gson writes and reads the RMSORDER
 * field under the JSON key RMSQRCODEPAY, whatever the accessor names are.
 */
package com.mirilia.model.food;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class RmsPayCodeReqBean extends BaseCommandsBean {
    @SerializedName("RMSQRCODEPAY")
    private RmsPayCodeBean RMSORDER;

    public RmsPayCodeBean getPAYLATERREPAY() {
        return RMSORDER;
    }

    public void setPAYLATERREPAY(RmsPayCodeBean RMSORDER) {
        this.RMSORDER = RMSORDER;
    }
}
