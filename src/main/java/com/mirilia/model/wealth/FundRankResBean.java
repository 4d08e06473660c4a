/*
 * Holds the fund-ranking reply. Gson maps the JSON key FUNDRANK onto one nested FundRank object.
 * The caller reads that object's filter choices, paging number and ranked fund list through plain
 * getters and setters.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class FundRankResBean extends BaseCommandsBean{

    /**
     * The annotation pins the JSON key, so renaming the Java field does not change what is read
     * from the reply.
     */
    @SerializedName("FUNDRANK")
    private FundRank FUNDRANK;

    public FundRank getFUNDRANK() {
        return FUNDRANK;
    }

    public void setFUNDRANK(FundRank FUNDRANK) {
        this.FUNDRANK = FUNDRANK;
    }

    /**
     * Non-static inner class extending BaseCommandBean; the category list and the growth-period
     * list both reuse GrowthBean entries.
     */
    public class FundRank extends BaseCommandBean{
        private String Growthtype;   //收益周期
        private  String Category;   //产品分类
        /**
         * Unlike the String and List fields beside it, this int reads 0 rather than null when the
         * key is missing from the reply.
         */
        private int NextPage;   //分页数
        private List<GrowthBean> GrowthList;    //收益周期列表
        private List<GrowthBean> CategoryList;    //产品分类列表
        /**
         * A field named List does not clash with java.util.List, because Java looks up type names
         * and variable names separately.
         */
        private List<FundRankBean> List;    //基金排行列表

        public String getGrowthtype() {
            return Growthtype;
        }

        public void setGrowthtype(String growthtype) {
            Growthtype = growthtype;
        }

        public String getCategory() {
            return Category;
        }

        public void setCategory(String category) {
            Category = category;
        }

        public List<GrowthBean> getGrowthList() {
            return GrowthList;
        }

        public void setGrowthList(List<GrowthBean> growthList) {
            GrowthList = growthList;
        }

        public List<GrowthBean> getCategoryList() {
            return CategoryList;
        }

        public void setCategoryList(List<GrowthBean> categoryList) {
            CategoryList = categoryList;
        }

        public List<FundRankBean> getList() {
            return List;
        }

        public void setList(List<FundRankBean> list) {
            List = list;
        }

        public int getNextPage() {
            return NextPage;
        }

        public void setNextPage(int nextPage) {
            NextPage = nextPage;
        }

    }
}
