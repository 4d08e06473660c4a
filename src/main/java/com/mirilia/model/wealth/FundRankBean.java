/*
 * One fund ranking entry with four string fields, read through getters only. The rate and net
 * worth stay text, so any parsing or formatting is left to the caller.
 */
package com.mirilia.model.wealth;

import java.io.Serializable;

/**
 * 基金排行的一项（FUNDRANK 的 List）。
 */
public class FundRankBean implements Serializable {
    private String name; //名称
    private String year_annualized_rate; //年化收益率
    private String res_worth; //净值
    private String weburl; //产品网页

    public String getName() {
        return name;
    }

    public String getYear_annualized_rate() {
        return year_annualized_rate;
    }

    public String getRes_worth() {
        return res_worth;
    }

    public String getWeburl() {
        return weburl;
    }
}
