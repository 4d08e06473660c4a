/*
 * Maps a JSON reply under "GETGROCERYTYPES" into GetGroceryTypes: an int Result plus a "gList"
 * array of CategoriesBean. Both the top-level key and the shape of gList differ from
 * AllCategoriesNewResBean, where gList is one object.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class AllCategoriesResBean extends BaseCommandsBean {

    @SerializedName("GETGROCERYTYPES")
    private GetGroceryTypes GETGROCERYTYPES;

    public GetGroceryTypes getGETGROCERYTYPES() {
        return GETGROCERYTYPES;
    }

    public void setGETGROCERYTYPES(GetGroceryTypes GETGROCERYTYPES) {
        this.GETGROCERYTYPES = GETGROCERYTYPES;
    }

    public class GetGroceryTypes {

        @SerializedName("Result")
        private int Result;
        /**
         * An absent "gList" key leaves this null, not empty.
         */
        @SerializedName("gList")
        private List<CategoriesBean> gList;

        public int getResult() {
            return Result;
        }

        public void setResult(int result) {
            Result = result;
        }

        public List<CategoriesBean> getgList() {
            return gList;
        }

        public void setgList(List<CategoriesBean> gList) {
            this.gList = gList;
        }
    }
}
