/*
 * Carries the transfer-out setup reply: Gson reads the INITTRANSFERWEALTHOUT key into an
 * InitTransferWealthOut, which wraps one Data object describing the product being redeemed. Data
 * holds fee, limit, minimum and balance figures as Strings, together with display texts and a
 * protocol InputBean. It also holds an InputTp that groups two more InputBean input items. The
 * structure closely follows InitTransferResBean, but that class's InputTp is a separate nested
 * type, so the two cannot be assigned to each other.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 初始化转出数据Res bean 类
 */
public class InitTransferOutResBean extends BaseCommandsBean {

    /**
     * Here the key and the field name match, unlike in InitTransferResBean, where the field name
     * differs from its key.
     */
    @SerializedName("INITTRANSFERWEALTHOUT")
    private InitTransferWealthOut INITTRANSFERWEALTHOUT;

    public InitTransferWealthOut getINITTRANSFERWEALTHOUT() {
        return INITTRANSFERWEALTHOUT;
    }

    public void setINITTRANSFERWEALTHOUT(InitTransferWealthOut INITTRANSFERWEALTHOUT) {
        this.INITTRANSFERWEALTHOUT = INITTRANSFERWEALTHOUT;
    }

    /**
     * Extends BaseCommandBean; its single Data member reads null if the reply omits the Data key.
     */
    public class InitTransferWealthOut extends BaseCommandBean{

        /**
         * The field and the type share the name Data; Java keeps type and variable names apart, so
         * both uses compile.
         */
        private Data Data;

        /**
         * Spells out the nested Data class in full; a plain Data would resolve to the same type,
         * since Java separates type names from field names.
         */
        public InitTransferOutResBean.InitTransferWealthOut.Data getData() {
            return Data;
        }

        public void setData(InitTransferOutResBean.InitTransferWealthOut.Data data) {
            Data = data;
        }

        /**
         * Every figure here, including rates and money limits, is a String, so any fee computation
         * must parse them first; a missing key leaves its field null.
         */
        public class Data {

            private String fee;     //transfer_out_终端理财_交易费评率
            private String income_limit;    //transfer_out_终端理财_收益金额数
            /**
             * Kept as a String like the other amounts, so a null or non-numeric value has to be
             * handled wherever it is parsed.
             */
            private String free_money;      //transfer_out_终端理财_免赎回金额数
            private String gid;     //transfer_out_终端理财_理财商品ID
            private String pur_amount_min;      //transfer_out_终端理财_认购起点
            private String goodsname;       //transfer_out_终端理财_交易商品
            private String fee_min;     //transfer_out_终端理财_交易费最小金额
            private String withdrawal;      //transfer_out_终端理财_赎回费率
            private String fee_max;     //transfer_out_终端理财_交易费最大金额
            /**
             * Refers to the InputTp declared below in InitTransferWealthOut, not to the one in
             * InitTransferResBean.
             */
            private InputTp input_tpl;      //transfer_out_终端理财_额交易输入项
            /**
             * Uses InputBean directly rather than InputTp, so the protocol is a single input item.
             */
            private InputBean protocol;     //transfer_out_终端理财_交易协议类型
            private String trading_rules;       //transfer_out_终端理财_交易规则（HTML 描述信息
            private String risk_warning;        //transfer_out_终端理财_风险警示
            /**
             * Per its note this may be an amount or a share count, so this class does not fix its
             * unit.
             */
            private String balance;     //transfer_out_终端理财_交易商品余额/份额
            private String arrival_time;        //transfer_out_终端理财_交易预计到账时间
            private String symbols;     //transfer_out_终端理财_商品LOGO
            /**
             * The last three fields have no trailing notes; under default naming they map to the
             * title, logo and subtitle keys.
             */
            private String title;
            private String logo;
            private String subtitle;

            public String getBalance() {
                return balance;
            }

            public void setBalance(String balance) {
                this.balance = balance;
            }

            public String getFree_money() {
                return free_money;
            }

            public void setFree_money(String free_money) {
                this.free_money = free_money;
            }

            public String getRisk_warning() {
                return risk_warning;
            }

            public void setRisk_warning(String risk_warning) {
                this.risk_warning = risk_warning;
            }

            public InputBean getProtocol() {
                return protocol;
            }

            public void setProtocol(InputBean protocol) {
                this.protocol = protocol;
            }

            public String getArrival_time() {
                return arrival_time;
            }

            public void setArrival_time(String arrival_time) {
                this.arrival_time = arrival_time;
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

            public String getGid() {
                return gid;
            }

            public void setGid(String gid) {
                this.gid = gid;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }

            public String getWithdrawal() {
                return withdrawal;
            }

            public void setWithdrawal(String withdrawal) {
                this.withdrawal = withdrawal;
            }

            public InputTp getInput_tpl() {
                return input_tpl;
            }

            public void setInput_tpl(InputTp input_tpl) {
                this.input_tpl = input_tpl;
            }

            public String getFee() {
                return fee;
            }

            public void setFee(String fee) {
                this.fee = fee;
            }

            public String getTrading_rules() {
                return trading_rules;
            }

            public void setTrading_rules(String trading_rules) {
                this.trading_rules = trading_rules;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getIncome_limit() {
                return income_limit;
            }

            public void setIncome_limit(String income_limit) {
                this.income_limit = income_limit;
            }

            public String getPur_amount_min() {
                return pur_amount_min;
            }

            public void setPur_amount_min(String pur_amount_min) {
                this.pur_amount_min = pur_amount_min;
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

            public String getGoodsname() {
                return goodsname;
            }

            public void setGoodsname(String goodsname) {
                this.goodsname = goodsname;
            }

        }

        /**
         * Declared as an inner class of InitTransferWealthOut, not of Data, yet Data's input_tpl
         * field uses it; because it is non-static, each instance belongs to an
         * InitTransferWealthOut.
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
