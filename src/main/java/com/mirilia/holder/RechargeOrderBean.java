package com.mirilia.holder;

import com.mirilia.model.recharge.RechargeBean;

/**
 * EventBus event: a recharge item was tapped. id is the list it was tapped in (the adapter's
 * display mode, i.e. the tab) and recharge the item.
 */
public class RechargeOrderBean {
    private int id;
    private RechargeBean recharge;

    public RechargeOrderBean(int id, RechargeBean recharge) {
        this.id = id;
        this.recharge = recharge;
    }

    public int getId() {
        return id;
    }

    public RechargeBean getRecharge() {
        return recharge;
    }
}
