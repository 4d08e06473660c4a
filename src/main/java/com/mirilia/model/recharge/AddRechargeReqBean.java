/*
 * Builds the request body for a top-up order. An AddRecharge is created from an AddRechargeReqBean
 * instance, filled through setters and attached with setADDRECHARGECOUPON, and Gson writes it
 * under the ADDRECHARGECOUPON key. Every field is a String, prices and amounts included, so
 * callers format numbers as text before setting them.
 */
package com.mirilia.model.recharge;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 话费/加油卡充值下单（请求数据）
 */
public class AddRechargeReqBean extends BaseCommandsBean {
    @SerializedName("ADDRECHARGECOUPON")
    private AddRecharge ADDRECHARGECOUPON;

    public void setADDRECHARGECOUPON(AddRecharge ADDRECHARGECOUPON) {
        this.ADDRECHARGECOUPON = ADDRECHARGECOUPON;
    }

    /**
     * Fields that are never set stay null, and Gson with its default settings leaves null fields
     * out of the JSON, so a request carries only what the caller set.
     */
    public class AddRecharge {
        private String uid; //用户ID
        private String order_id; //订单号
        private String type; //1 话费，3 加油卡
        private String goods_id; //商品ID
        private String goods_name; //商品名字
        private String business_id; //商户编号
        private String phone_num; //手机号
        /**
         * card_num and cardnum are two distinct keys that differ only by an underscore.
         * setCard_num fills card_num and leaves cardnum null, so use the setter that matches the
         * key the request needs.
         */
        private String card_num; //加油卡卡号
        private String cardnum; //充值项卡号
        private String sale_price; //面额
        private String act_price; //实际价格
        private String ratecode; //货币编号
        private String currency_symbols; //货币符号
        private String pay_way; //支付方式
        private String customer_id; //卡的 customer id
        private String pay_money; //卡支付金额
        private String balance_price; //余额支付金额
        private String pay_evidence_type; //fixed 或 temporary
        private String pay_evidence; //支付凭证

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public void setBusiness_id(String business_id) {
            this.business_id = business_id;
        }

        public void setPhone_num(String phone_num) {
            this.phone_num = phone_num;
        }

        public void setCard_num(String card_num) {
            this.card_num = card_num;
        }

        public void setCardnum(String cardnum) {
            this.cardnum = cardnum;
        }

        public void setSale_price(String sale_price) {
            this.sale_price = sale_price;
        }

        public void setAct_price(String act_price) {
            this.act_price = act_price;
        }

        public void setRatecode(String ratecode) {
            this.ratecode = ratecode;
        }

        public void setCurrency_symbols(String currency_symbols) {
            this.currency_symbols = currency_symbols;
        }

        public void setPay_way(String pay_way) {
            this.pay_way = pay_way;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }

        public void setBalance_price(String balance_price) {
            this.balance_price = balance_price;
        }

        public void setPay_evidence_type(String pay_evidence_type) {
            this.pay_evidence_type = pay_evidence_type;
        }

        public void setPay_evidence(String pay_evidence) {
            this.pay_evidence = pay_evidence;
        }
    }
}
