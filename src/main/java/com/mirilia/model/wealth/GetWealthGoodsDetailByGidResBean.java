/*
 * Carries the goods-detail reply fetched by goods id. Gson reads the GETWEALTHDETAILBYID key into
 * one GetWealthGoodsDetailByGid, which holds a Top header of display strings and two FundingBean
 * lists. Its shape matches GetWealthGoodsDetailResBean, except that this Top also has a weburl for
 * the product body. The two beans therefore cannot be swapped when a screen needs that link.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class GetWealthGoodsDetailByGidResBean extends BaseCommandsBean{

    /**
     * The key (DETAILBYID) differs from the Java name (GoodsDetailByGid), so the annotation, not
     * the field name, decides what is read.
     */
    @SerializedName("GETWEALTHDETAILBYID")
    private GetWealthGoodsDetailByGid GETWEALTHDETAILBYID;

    public GetWealthGoodsDetailByGid getGETWEALTHDETAILBYID() {
        return GETWEALTHDETAILBYID;
    }

    public void setGETWEALTHDETAILBYID(GetWealthGoodsDetailByGid GETWEALTHDETAILBYID) {
        this.GETWEALTHDETAILBYID = GETWEALTHDETAILBYID;
    }

    /**
     * Nested object under the key; Top, List and Goods come from JSON keys of the same names, and
     * any of them reads null when it is absent.
     */
    public class GetWealthGoodsDetailByGid extends BaseCommandBean {

        /**
         * The field and its type are both named Top; Java keeps type and variable names apart, so
         * getTop's return type still means the nested class.
         */
        private Top Top;
        //查询和购买时对应的
        private List<FundingBean> List;

        //子相对应的产品
        private List<FundingBean> Goods;


        public Top getTop() {
            return Top;
        }

        public void setTop(Top top) {
            Top = top;
        }

        public List<FundingBean> getList() {
            return List;
        }

        public void setList(List<FundingBean> list) {
            List = list;
        }

        public List<FundingBean> getGoods() {
            return Goods;
        }

        public void setGoods(List<FundingBean> goods) {
            Goods = goods;
        }

        /**
         * Every value here is a String, including amounts and yields, so numeric handling is left
         * to the caller.
         */
        public class Top {
            private String symbols; //理财商品图标
            private String title;   //理财商品标题
            private String total;   //理财商品总金额
            private String yearyield7;  //理财商品7日年化收益
            private String totalincome; //理财商品总收益
            private String ttgains; //理财商品隔夜收益
            private String lastincome;  //理财商品最新收益
            /**
             * The only field this Top has beyond the Top in GetWealthGoodsDetailResBean.
             */
            private String weburl;  //理财产品正文内容的url

            public String getWeburl() {
                return weburl;
            }

            public void setWeburl(String weburl) {
                this.weburl = weburl;
            }

            public String getSymbols() {
                return symbols;
            }

            public void setSymbols(String symbols) {
                this.symbols = symbols;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTotal() {
                return total;
            }

            public void setTotal(String total) {
                this.total = total;
            }

            public String getYearyield7() {
                return yearyield7;
            }

            public void setYearyield7(String yearyield7) {
                this.yearyield7 = yearyield7;
            }

            public String getTotalincome() {
                return totalincome;
            }

            public void setTotalincome(String totalincome) {
                this.totalincome = totalincome;
            }

            public String getTtgains() {
                return ttgains;
            }

            public void setTtgains(String ttgains) {
                this.ttgains = ttgains;
            }

            public String getLastincome() {
                return lastincome;
            }

            public void setLastincome(String lastincome) {
                this.lastincome = lastincome;
            }
        }
    }
}
