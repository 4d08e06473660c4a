/*
 * Builds the fund ranking request. The outer bean carries a FundRank under the key FUNDRANK, and
 * the inner class holds growth type, category and page.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 基金排行（请求数据）: the same capitalized keys the reply carries.
 */
public class FundRankReqBean extends BaseCommandsBean {
    @SerializedName("FUNDRANK")
    private FundRank FUNDRANK;

    public void setFUNDRANK(FundRank FUNDRANK) {
        this.FUNDRANK = FUNDRANK;
    }

    /**
     * This is a non-static inner class, so it needs an outer instance to be created, as in req.new
     * FundRank().
     */
    public class FundRank {
        private String Growthtype; //收益周期
        private String Category; //产品分类，空为全部
        /**
         * Page is a primitive int, so a page that is never set is sent as 0.
         */
        private int Page; //页数

        public void setGrowthtype(String growthtype) {
            this.Growthtype = growthtype;
        }

        public void setCategory(String category) {
            this.Category = category;
        }

        public void setPage(int page) {
            this.Page = page;
        }
    }
}
