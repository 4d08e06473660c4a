/*
 * Holds one ticket or set-meal offer of a business: ids, texts, prices, validity times and hours,
 * stock and purchase limits, refund and coupon flags, usage rules and the foods it includes. Most
 * fields have a plain getter and setter, and a few have only setters. The coupon rule is read
 * through canUse_plat_coupon, not through a getter. The bean and its Food items are Serializable,
 * so a ticket and its food list can be passed whole as one serialized object.
 */
package com.mirilia.model.shop;

import java.io.Serializable;
import java.util.List;

/** 商家的团购券 / 套餐 */
public class BusinessTicket implements Serializable {
    /**
     * Kept at 1L so serialized tickets stay readable when fields are added; Food declares its own
     * value.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * business_id is an int here while sp_id and sp_goods_id are strings, so matching it against
     * text ids needs a conversion.
     */
    private int business_id;
    private String sp_id;
    private String sp_goods_id;
    private String moventId;
    private String title;
    private String recommend;
    private String type;
    private String pic;
    private String note;
    private String currency;
    private String show_currency;
    /**
     * use_money and buy_money are doubles, so money sums can pick up binary rounding; for example,
     * 0.1 + 0.2 gives 0.30000000000000004. Round or format before showing.
     */
    private double use_money;
    private double buy_money;
    private long start_time;
    private long end_time;
    private int start_hour;
    private int end_hour;
    private String validity_period_note;
    private int num;
    private int buy_num;
    /**
     * limit_price is a float while the other prices are doubles. Mixing them in one expression
     * widens the float, so 0.1f becomes 0.10000000149011612.
     */
    private float limit_price;
    /**
     * limit_stm, limit_etm and limit_period are longs, set and read as given; this class fixes no
     * unit for them.
     */
    private long limit_stm;
    private long limit_etm;
    private long limit_period;
    private int limit_num;
    private float user_avg_price;
    /**
     * use_PingTaiQuan has only a setter and is separate from use_plat_coupon; canUse_plat_coupon
     * does not read it.
     */
    private int use_PingTaiQuan;

    /** 1 可使用平台优惠券 */
    private int use_plat_coupon;
    private String coupon_other;
    private int is_refund;
    private int is_result_link;
    /**
     * useRules and foodList stay null when never set or missing from parsed data, so check them
     * for null before iterating.
     */
    private List<String> useRules;
    private List<Food> foodList;

    /**
     * Returns true only when use_plat_coupon is exactly 1; an unset field (0), 2 or -1 all give
     * false.
     */
    public boolean canUse_plat_coupon() {
        return use_plat_coupon == 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public String getSp_id() {
        return sp_id;
    }

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
    }

    public String getSp_goods_id() {
        return sp_goods_id;
    }

    public void setSp_goods_id(String sp_goods_id) {
        this.sp_goods_id = sp_goods_id;
    }

    public String getMoventId() {
        return moventId;
    }

    public void setMoventId(String moventId) {
        this.moventId = moventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getStart_hour() {
        return start_hour;
    }

    public void setStart_hour(int start_hour) {
        this.start_hour = start_hour;
    }

    public int getEnd_hour() {
        return end_hour;
    }

    public void setEnd_hour(int end_hour) {
        this.end_hour = end_hour;
    }

    public void setValidity_period_note(String validity_period_note) {
        this.validity_period_note = validity_period_note;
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

    public float getLimit_price() {
        return limit_price;
    }

    public void setLimit_price(float limit_price) {
        this.limit_price = limit_price;
    }

    public long getLimit_stm() {
        return limit_stm;
    }

    public void setLimit_stm(long limit_stm) {
        this.limit_stm = limit_stm;
    }

    public long getLimit_etm() {
        return limit_etm;
    }

    public void setLimit_etm(long limit_etm) {
        this.limit_etm = limit_etm;
    }

    public long getLimit_period() {
        return limit_period;
    }

    public void setLimit_period(long limit_period) {
        this.limit_period = limit_period;
    }

    public int getLimit_num() {
        return limit_num;
    }

    public void setLimit_num(int limit_num) {
        this.limit_num = limit_num;
    }

    public void setUser_avg_price(float user_avg_price) {
        this.user_avg_price = user_avg_price;
    }

    public void setUse_PingTaiQuan(int use_PingTaiQuan) {
        this.use_PingTaiQuan = use_PingTaiQuan;
    }

    /**
     * The raw int is stored as given. canUse_plat_coupon turns it into yes or no each time it is
     * read, so setting 1 later changes the answer at once.
     */
    public void setUse_plat_coupon(int use_plat_coupon) {
        this.use_plat_coupon = use_plat_coupon;
    }

    public String getCoupon_other() {
        return coupon_other;
    }

    public void setCoupon_other(String coupon_other) {
        this.coupon_other = coupon_other;
    }

    public int getIs_refund() {
        return is_refund;
    }

    public void setIs_refund(int is_refund) {
        this.is_refund = is_refund;
    }

    public int getIs_result_link() {
        return is_result_link;
    }

    public void setIs_result_link(int is_result_link) {
        this.is_result_link = is_result_link;
    }

    public List<String> getUseRules() {
        return useRules;
    }

    public void setUseRules(List<String> useRules) {
        this.useRules = useRules;
    }

    public List<Food> getFoodList() {
        return foodList;
    }

    public void setFoodList(List<Food> foodList) {
        this.foodList = foodList;
    }

    /**
     * Food is a static nested class, so each instance holds no reference to a ticket and can be
     * created and serialized on its own.
     */
    public static class Food implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private int num;
        /**
         * price is a per-item float; a line total such as price 2.5f times num 3 gives 7.5f, and
         * the caller computes it.
         */
        private float price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }
    }
}
