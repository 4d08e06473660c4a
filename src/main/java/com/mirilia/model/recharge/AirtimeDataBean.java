/*
 * Groups two lists of RechargeBean entries, mobiles and flows, which AirtimeResBean receives as
 * its "Data" object; either list is null when the JSON lacks that key.
 */
package com.mirilia.model.recharge;

import java.util.List;

public class AirtimeDataBean {
    private List<RechargeBean> mobiles;

    public List<RechargeBean> getMobiles() {
        return mobiles;
    }

    public void setMobiles(List<RechargeBean> mobiles) {
        this.mobiles = mobiles;
    }

    private List<RechargeBean> flows;

    public List<RechargeBean> getFlows() {
        return flows;
    }

    public void setFlows(List<RechargeBean> flows) {
        this.flows = flows;
    }
}
