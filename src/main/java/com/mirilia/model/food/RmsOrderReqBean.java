/*
 * Wraps one RmsOrderBean in a BaseCommandsBean subclass; getPAYLATERREPAY and setPAYLATERREPAY
 * read and write the RMSORDER field.
 */
package com.mirilia.model.food;

import com.mirilia.model.base.BaseCommandsBean;

public class RmsOrderReqBean extends BaseCommandsBean {
    private RmsOrderBean RMSORDER;

    public RmsOrderBean getPAYLATERREPAY() {
        return RMSORDER;
    }
    public void setPAYLATERREPAY(RmsOrderBean PAYLATERREPAY) {
        this.RMSORDER = PAYLATERREPAY;
    }
}
