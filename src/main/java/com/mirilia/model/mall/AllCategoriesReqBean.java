/*
 * Builds the per-channel categories request: a GetGroceryTypes with source and type goes under the
 * GETGROCERYTYPES key.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/** 请求：一个频道的分类（GETGROCERYTYPES） */
public class AllCategoriesReqBean extends BaseCommandsBean {
    @SerializedName("GETGROCERYTYPES")
    private GetGroceryTypes GETGROCERYTYPES;

    public void setGETGROCERYTYPES(GetGroceryTypes GETGROCERYTYPES) {
        this.GETGROCERYTYPES = GETGROCERYTYPES;
    }

    /**
     * Inner class, made as request.new GetGroceryTypes(); unlike the GETGROCERYTYPESNEW body it
     * also sends type, which stays null if never set.
     */
    public class GetGroceryTypes {
        private String source;
        private String type;

        public void setSource(String source) {
            this.source = source;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
