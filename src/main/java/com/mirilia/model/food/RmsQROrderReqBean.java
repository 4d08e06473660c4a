/*
 * Carries one RmsOrderBean in the RMSQRCODEORDER field, which has no @SerializedName, reached
 * through getPAYLATERREPAY and setPAYLATERREPAY.
 */
package com.mirilia.model.food;

import com.mirilia.model.base.BaseCommandsBean;

public class RmsQROrderReqBean extends BaseCommandsBean {
    private RmsOrderBean RMSQRCODEORDER;

    public RmsOrderBean getPAYLATERREPAY() {
        return RMSQRCODEORDER;
    }
    public void setPAYLATERREPAY(RmsOrderBean RMSQRCODEORDER) {
        this.RMSQRCODEORDER = RMSQRCODEORDER;
    }
}
