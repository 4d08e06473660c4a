/*
 * Request for the wealth home page: it sends a GetWealthHome under the GETWEALTHHOME key, and that
 * inner class declares no fields, so the command carries no parameters beyond its key.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class GetWealthHomeReqBean extends BaseCommandsBean {

    @SerializedName("GETWEALTHHOME")
    private GetWealthHome GETWEALTHHOME;

    public GetWealthHome getGETWEALTHHOME() {
        return GETWEALTHHOME;
    }

    public void setGETWEALTHHOME(GetWealthHome GETWEALTHHOME) {
        this.GETWEALTHHOME = GETWEALTHHOME;
    }

    public class GetWealthHome {

    }
}
