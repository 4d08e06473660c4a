/*
 * Holds the goods-detail reply read under the GETWEALTHGOODSDETAIL key: one GetWealthGoodsDetail
 * with a Top header and two FundingBean lists. The layout mirrors
 * GetWealthGoodsDetailByGidResBean, but this Top has no weburl. A reply parsed through this bean
 * therefore drops any such key, because Gson skips JSON members that have no matching field.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

/**
 * 理财商品Res bean 类
 */
public class GetWealthGoodsDetailResBean extends BaseCommandsBean {

    /**
     * The annotation fixes the wire key, so the Java field can be renamed without breaking
     * parsing.
     */
    @SerializedName("GETWEALTHGOODSDETAIL")
    private GetWealthGoodsDetail GETWEALTHGOODSDETAIL;

    public GetWealthGoodsDetail getGETWEALTHGOODSDETAIL() {
        return GETWEALTHGOODSDETAIL;
    }

    public void setGETWEALTHGOODSDETAIL(GetWealthGoodsDetail GETWEALTHGOODSDETAIL) {
        this.GETWEALTHGOODSDETAIL = GETWEALTHGOODSDETAIL;
    }

    /**
     * Extends BaseCommandBean like the other reply payloads; Top, List and Goods read null when
     * their keys are missing.
     */
    public class GetWealthGoodsDetail extends BaseCommandBean {

        /**
         * The field and its type share the name Top; the getter's return type still resolves to
         * the nested class because Java keeps the two name spaces separate.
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
         * Amounts and yields arrive as Strings, so formatting and arithmetic happen in the caller,
         * and missing values stay null.
         */
        public class Top {
            private String symbols; //理财商品图标
            private String title;   //理财商品标题
            private String total;   //理财商品总金额
            private String yearyield7;  //理财商品7日年化收益
            private String totalincome; //理财商品总收益
            private String ttgains; //理财商品隔夜收益
            private String lastincome;  //理财商品最新收益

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
