/*
 * Carries the transfer-in setup reply: Gson reads the INITWEALTHGOODSINFO key into an
 * InitTransferWealth, which wraps one Data object describing the product to buy. Data combines
 * display fields, fee and amount parameters as Strings, a protocol InputBean, and an InputTp
 * holding two further InputBean input items. The layout parallels InitTransferOutResBean, yet the
 * nested types here are separate classes.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 初始化转入数据Res bean 类
 */

public class InitTransferResBean extends BaseCommandsBean {

    /**
     * The JSON key INITWEALTHGOODSINFO differs from the field name INITTRANSFERWEALTH; parsing
     * follows the annotation, so renaming the field or its accessors leaves the wire key
     * unchanged.
     */
    @SerializedName("INITWEALTHGOODSINFO")
    private InitTransferWealth INITTRANSFERWEALTH;

    public InitTransferWealth getINITTRANSFERWEALTH() {
        return INITTRANSFERWEALTH;
    }

    public void setINITTRANSFERWEALTH(InitTransferWealth INITTRANSFERWEALTH) {
        this.INITTRANSFERWEALTH = INITTRANSFERWEALTH;
    }

    /**
     * Extends BaseCommandBean; Data stays null when the reply has no Data key.
     */
    public class InitTransferWealth extends BaseCommandBean{

        /**
         * The field and the nested class share the name Data, which compiles because Java resolves
         * type names and variable names separately.
         */
        private Data Data;

        /**
         * The fully qualified return type points at the same nested Data class that a plain Data
         * would resolve to.
         */
        public InitTransferResBean.InitTransferWealth.Data getData() {
            return Data;
        }

        public void setData(InitTransferResBean.InitTransferWealth.Data data) {
            Data = data;
        }

        /**
         * The trailing notes mark most fields as required, but nothing in this class checks them;
         * a key missing from the reply simply leaves its field null.
         */
        public class Data {

            private String sign;    //商品标识id（必须）
            private String unit;    //商品单位（必须）
            private String balance;    //商品份额/余额（必须）
            private String title;   //商品标题（必须）
            private String logo;    //商品logo（必须）
            private String symbols;    //商品货币符号（必须）
            /**
             * Uses this file's InputTp, which is a different class from InitTransferOutResBean's
             * InputTp despite having identical fields.
             */
            private InputTp input_tpl;    //购买输入项（必须）
            /**
             * A single InputBean rather than an InputTp; unlike its neighbours, its note carries
             * no required mark.
             */
            private InputBean protocol;    //购买协议项
            private String currency_unit;   //货币类型（必须）
            /**
             * The percent value is kept as text, so parse it before use and guard against null,
             * since nothing here enforces its presence.
             */
            private String fee;     //费率参数（百分比）（必须）
            private String fee_min;     //费率最小值参数（必须）
            private String pur_amount_min;  //最小购买参数（必须）
            private String income_limit;    //再投资金额参数（必须）
            private String free_money;      //满多少免手续费参数（必须）
            private String fee_max;     //费率最大值参数（必须）
            private String risk_warning;      //风险提示(必须)
            /**
             * name and dr_rate have no notes and no required mark; both are Strings mapped by
             * their own field names.
             */
            private String name;
            private String dr_rate;

            public String getDr_rate() {
                return dr_rate;
            }

            public void setDr_rate(String dr_rate) {
                this.dr_rate = dr_rate;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            public String getFree_money() {
                return free_money;
            }

            public void setFree_money(String free_money) {
                this.free_money = free_money;
            }

            public String getCurrency_unit() {
                return currency_unit;
            }

            public void setCurrency_unit(String currency_unit) {
                this.currency_unit = currency_unit;
            }

            public InputBean getProtocol() {
                return protocol;
            }

            public void setProtocol(InputBean protocol) {
                this.protocol = protocol;
            }

            public String getRisk_warning() {
                return risk_warning;
            }

            public void setRisk_warning(String risk_warning) {
                this.risk_warning = risk_warning;
            }

            public String getFee() {
                return fee;
            }

            public void setFee(String fee) {
                this.fee = fee;
            }

            public String getFee_min() {
                return fee_min;
            }

            public void setFee_min(String fee_min) {
                this.fee_min = fee_min;
            }

            public String getFee_max() {
                return fee_max;
            }

            public void setFee_max(String fee_max) {
                this.fee_max = fee_max;
            }

            public InputTp getInput_tpl() {
                return input_tpl;
            }

            public void setInput_tpl(InputTp input_tpl) {
                this.input_tpl = input_tpl;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getSymbols() {
                return symbols;
            }

            public void setSymbols(String symbols) {
                this.symbols = symbols;
            }

            public String getBalance() {
                return balance;
            }

            public void setBalance(String balance) {
                this.balance = balance;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPur_amount_min() {
                return pur_amount_min;
            }

            public void setPur_amount_min(String pur_amount_min) {
                this.pur_amount_min = pur_amount_min;
            }

            public String getIncome_limit() {
                return income_limit;
            }

            public void setIncome_limit(String income_limit) {
                this.income_limit = income_limit;
            }
        }

        /**
         * Non-static inner class of InitTransferWealth, so each instance is tied to an
         * InitTransferWealth even though Data's input_tpl field refers to it.
         */
        public class InputTp {
            private InputBean before_input;     //额交易输入项
            private InputBean inputing;     //交易输入项

            public InputBean getBefore_input() {
                return before_input;
            }

            public void setBefore_input(InputBean before_input) {
                this.before_input = before_input;
            }

            public InputBean getInputing() {
                return inputing;
            }

            public void setInputing(InputBean inputing) {
                this.inputing = inputing;
            }
        }

    }
}
