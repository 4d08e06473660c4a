/*
 * Builds the all-categories request: a GetGroceryTypes holding only source goes under the
 * GETGROCERYTYPESNEW key.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：全部分类（GETGROCERYTYPESNEW） */
public class AllCategoriesNewReqBean extends BaseCommandsBean {
    @SerializedName("GETGROCERYTYPESNEW")
    private GetGroceryTypes GETGROCERYTYPESNEW;

    public void setGETGROCERYTYPESNEW(GetGroceryTypes GETGROCERYTYPESNEW) {
        this.GETGROCERYTYPESNEW = GETGROCERYTYPESNEW;
    }

    /**
     * This is not the same class as AllCategoriesReqBean.GetGroceryTypes, although the name
     * matches; this one has no type field.
     */
    public class GetGroceryTypes {
        private String source;

        public void setSource(String source) {
            this.source = source;
        }
    }
}
