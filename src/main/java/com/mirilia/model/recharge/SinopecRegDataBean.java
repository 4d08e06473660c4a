/*
 * Payload of the "Data" object in SinopecRegResBean. Apart from chargelist, the fields form two
 * sets told apart only by the suffix 1 or 2. Each set has a goods id and name plus matching
 * gameidN and prolistN lists of RechargeBean. Gson fills each field from a JSON key equal to its
 * name, and any list absent from the reply stays null, so check before iterating.
 */
package com.mirilia.model.recharge;

import com.mirilia.model.common.CommonDataBean;

import java.util.List;

public class SinopecRegDataBean {

    private String goods_id1;

    public String getGoods_id1() {
        return goods_id1;
    }

    public void setGoods_id1(String goods_id1) {
        this.goods_id1 = goods_id1;
    }

    private String goods_name1;

    public String getGoods_name1() {
        return goods_name1;
    }

    public void setGoods_name1(String goods_name1) {
        this.goods_name1 = goods_name1;
    }

    private String goods_id2;

    public String getGoods_id2() {
        return goods_id2;
    }

    public void setGoods_id2(String goods_id2) {
        this.goods_id2 = goods_id2;
    }

    private String goods_name2;

    public String getGoods_name2() {
        return goods_name2;
    }

    public void setGoods_name2(String goods_name2) {
        this.goods_name2 = goods_name2;
    }

    /**
     * A list of CommonDataBean that belongs to neither numbered set, unlike the lists below.
     */
    private List<CommonDataBean> chargelist;

    public List<CommonDataBean> getChargelist() {
        return chargelist;
    }

    public void setChargelist(List<CommonDataBean> chargelist) {
        this.chargelist = chargelist;
    }

    /**
     * Pairs by suffix with goods_id1 and prolist1, and gameid2 and prolist2 mirror these for the
     * second set.
     */
    private List<RechargeBean> gameid1;

    public List<RechargeBean> getGameid1() {
        return gameid1;
    }

    public void setGameid1(List<RechargeBean> gameid1) {
        this.gameid1 = gameid1;
    }

    private List<RechargeBean> prolist1;

    public List<RechargeBean> getProlist1() {
        return prolist1;
    }

    public void setProlist1(List<RechargeBean> prolist1) {
        this.prolist1 = prolist1;
    }

    private List<RechargeBean> gameid2;

    public List<RechargeBean> getGameid2() {
        return gameid2;
    }

    public void setGameid2(List<RechargeBean> gameid2) {
        this.gameid2 = gameid2;
    }

    private List<RechargeBean> prolist2;

    public List<RechargeBean> getProlist2() {
        return prolist2;
    }

    public void setProlist2(List<RechargeBean> prolist2) {
        this.prolist2 = prolist2;
    }
}
