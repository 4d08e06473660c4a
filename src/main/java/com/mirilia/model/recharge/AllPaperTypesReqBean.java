/*
 * Request wrapper under the field ALLPAPERTYPES whose inner class has no fields. When set, it
 * serializes as an empty JSON object; when left null, Gson's default omits it.
 */
package com.mirilia.model.recharge;

import com.mirilia.model.base.BaseCommandsBean;

public class AllPaperTypesReqBean extends BaseCommandsBean {
    private AllPaperTypes ALLPAPERTYPES;

    public AllPaperTypes getALLPAPERTYPES() {
        return ALLPAPERTYPES;
    }

    public void setALLPAPERTYPES(AllPaperTypes ALLPAPERTYPES) {
        this.ALLPAPERTYPES = ALLPAPERTYPES;
    }

    /**
     * This is a non-static inner class, so create it with req.new AllPaperTypes().
     */
    public class AllPaperTypes{

    }
}
