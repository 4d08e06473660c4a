/*
 * Maps a JSON reply under "GETGROCERYTYPESNEW" into GetGroceryTypes: an int Result plus one
 * CategoriesNewBean, read from "gList", that carries the second- and third-level lists. Here gList
 * is a single object, whereas AllCategoriesResBean reads gList as an array, so the two reply types
 * cannot stand in for each other.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class AllCategoriesNewResBean extends BaseCommandsBean {

    @SerializedName("GETGROCERYTYPESNEW")
    private GetGroceryTypes GETGROCERYTYPESNEW;

    public GetGroceryTypes getGETGROCERYTYPESNEW() {
        return GETGROCERYTYPESNEW;
    }

    public void setGETGROCERYTYPESNEW(GetGroceryTypes GETGROCERYTYPESNEW) {
        this.GETGROCERYTYPESNEW = GETGROCERYTYPESNEW;
    }

    public class GetGroceryTypes {

        @SerializedName("Result")
        private int Result;
        /**
         * Gson expects a JSON object under "gList"; an array there makes parsing fail.
         */
        @SerializedName("gList")
        private CategoriesNewBean gList;

        public int getResult() {
            return Result;
        }

        public void setResult(int result) {
            Result = result;
        }

        public CategoriesNewBean getgList() {
            return gList;
        }

        public void setgList(CategoriesNewBean gList) {
            this.gList = gList;
        }

        /**
         * Its fields have no annotations, so they would map to the keys "firstlist", a list of
         * plain strings, and "secondlist", a list of FirstLevelMenuBean.
         */
        public class CategoriesDetail {


            private List<String> firstlist;
            private List<FirstLevelMenuBean> secondlist;

            public List<String> getFirstlist() {
                return firstlist;
            }

            public void setFirstlist(List<String> firstlist) {
                this.firstlist = firstlist;
            }

            public List<FirstLevelMenuBean> getSecondlist() {
                return secondlist;
            }

            public void setSecondlist(List<FirstLevelMenuBean> secondlist) {
                this.secondlist = secondlist;
            }
        }
    }

}
