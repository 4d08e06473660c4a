/*
 * Holds the wealth home-page reply: Gson reads the GETWEALTHHOME key into a GetWealthHome with
 * three parts. These are a Top summary of balance and last-day income, a List of
 * GetWealthHomeGroupBean groups, and a Respons block of CommonDataBean items with a content
 * string. GetWealthHomeReqBean uses the same key, but its inner class is a separate, empty type.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;
import com.mirilia.model.common.CommonDataBean;

import java.util.List;

/**
 * 理财首页数据Res bean 类
 */
public class GetWealthHomeResBean extends BaseCommandsBean {

    @SerializedName("GETWEALTHHOME")
    private GetWealthHome GETWEALTHHOME;

    public GetWealthHome getGETWEALTHHOME() {
        return GETWEALTHHOME;
    }

    public void setGETWEALTHHOME(GetWealthHome GETWEALTHHOME) {
        this.GETWEALTHHOME = GETWEALTHHOME;
    }

    public class GetWealthHome extends BaseCommandBean {

        /**
         * The field and its type share the name Top; Java resolves getTop's return type to the
         * nested class, not to the field.
         */
        private Top Top;
        //配置管理的内容数据
        private List<GetWealthHomeGroupBean> List;

        //上面的表头图片
        private Respons Respons;

        public Top getTop() {
            return Top;
        }

        public void setTop(Top top) {
            Top = top;
        }

        public List<GetWealthHomeGroupBean> getList() {
            return List;
        }

        public void setList(List<GetWealthHomeGroupBean> list) {
            List = list;
        }

        public Respons getRespons() {
            return Respons;
        }

        public void setRespons(Respons respons) {
            Respons = respons;
        }

        /**
         * Under Gson's default naming, underscored names such as total_balance map directly to the
         * JSON keys; all three values are Strings and read null if absent.
         */
        public class Top {
            private String symbols;
            private String total_balance;
            private String lastday_income;

            public String getSymbols() {
                return symbols;
            }

            public void setSymbols(String symbols) {
                this.symbols = symbols;
            }

            public String getTotal_balance() {
                return total_balance;
            }

            public void setTotal_balance(String total_balance) {
                this.total_balance = total_balance;
            }

            public String getLastday_income() {
                return lastday_income;
            }

            public void setLastday_income(String lastday_income) {
                this.lastday_income = lastday_income;
            }
        }

        /**
         * Spelled Respons in both the type and the field, so under default naming the JSON key
         * must be Respons as spelled.
         */
        public class Respons {

            private String Content;
            private List<CommonDataBean> Data;

            public List<CommonDataBean> getData() {
                return Data;
            }

            public void setData(List<CommonDataBean> data) {
                Data = data;
            }

            public String getContent() {
                return Content;
            }

            public void setContent(String content) {
                Content = content;
            }
        }

    }


}
