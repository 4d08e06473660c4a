/*
 * Describes one entry of the "List" array in DailySpecialsResponseBean as flat fields with get and
 * set pairs and no logic. Without @SerializedName, Gson matches each JSON key to the field with
 * exactly the same name. The mixed casing (BusinessId, BusinessCircle, PicNames, Weight and
 * ShowDistance beside buy_num and good_name) therefore has to equal the server's keys letter for
 * letter. Money amounts are doubles, movement_stm and movement_etm are longs, counts are ints, and
 * the rest is text.
 */
package com.mirilia.model.mall;

public class DailySpecialsBean { // 今日特价商品

    /**
     * Only the key "BusinessId" fills this; "businessId" or "business_id" would leave it 0.
     */
    private int BusinessId;
    private int id;
    private int num;
    private int buy_num;
    private String pic;
    /**
     * use_money, buy_money and movement_money are binary doubles, so an amount like 0.1 is held
     * only approximately; this class does no rounding.
     */
    private double use_money;
    private String show_currency;
    private double buy_money;
    /**
     * movement_stm and movement_etm are longs; nothing here states their unit or checks that the
     * start comes before the end.
     */
    private long movement_stm;
    private long movement_etm;
    private double movement_money;
    /**
     * movement_id is a String although id and BusinessId are ints; Gson reads a JSON number into
     * it as that number's text.
     */
    private String movement_id;
    private String good_store;
    private String good_name;
    /**
     * limit_num and re_num are ints that stay 0 when the key is absent, so a zero limit and a
     * missing one look the same.
     */
    private int limit_num;
    private int re_num;
    private String BusinessCircle;
    private String BusinessArea;
    private String PicNames;
    private String currency;
    private String currency_symbols;
    private String content;
    /**
     * Weight and ShowDistance arrive as text rather than numbers, so this class keeps them as sent
     * and converts no units.
     */
    private String Weight;
    private String ShowDistance;

    public int getBusinessId() {
        return BusinessId;
    }

    /**
     * Setters for the capitalised fields need no "this." because the lowercase parameter does not
     * shadow the field.
     */
    public void setBusinessId(int businessId) {
        BusinessId = businessId;
    }

    public String getShowDistance() {
        return ShowDistance;
    }

    public void setShowDistance(String showDistance) {
        ShowDistance = showDistance;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getCurrency_symbols() {
        return currency_symbols;
    }

    public void setCurrency_symbols(String currency_symbols) {
        this.currency_symbols = currency_symbols;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public double getUse_money() {
        return use_money;
    }

    public void setUse_money(double use_money) {
        this.use_money = use_money;
    }

    public double getBuy_money() {
        return buy_money;
    }

    public void setBuy_money(double buy_money) {
        this.buy_money = buy_money;
    }

    public long getMovement_stm() {
        return movement_stm;
    }

    public void setMovement_stm(long movement_stm) {
        this.movement_stm = movement_stm;
    }

    public long getMovement_etm() {
        return movement_etm;
    }

    public void setMovement_etm(long movement_etm) {
        this.movement_etm = movement_etm;
    }

    public double getMovement_money() {
        return movement_money;
    }

    public void setMovement_money(double movement_money) {
        this.movement_money = movement_money;
    }

    public String getMovement_id() {
        return movement_id;
    }

    public void setMovement_id(String movement_id) {
        this.movement_id = movement_id;
    }

    public String getBusinessCircle() {
        return BusinessCircle;
    }

    public void setBusinessCircle(String businessCircle) {
        BusinessCircle = businessCircle;
    }

    public String getBusinessArea() {
        return BusinessArea;
    }

    public void setBusinessArea(String businessArea) {
        BusinessArea = businessArea;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getShow_currency() {
        return show_currency;
    }

    public void setShow_currency(String show_currency) {
        this.show_currency = show_currency;
    }

    public String getGood_store() {
        return good_store;
    }

    public void setGood_store(String good_store) {
        this.good_store = good_store;
    }

    public String getGood_name() {
        return good_name;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public int getLimit_num() {
        return limit_num;
    }

    public void setLimit_num(int limit_num) {
        this.limit_num = limit_num;
    }

    public int getRe_num() {
        return re_num;
    }

    public void setRe_num(int re_num) {
        this.re_num = re_num;
    }

    public String getPicNames() {
        return PicNames;
    }

    public void setPicNames(String picNames) {
        PicNames = picNames;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
