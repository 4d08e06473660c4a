/*
 * Builds the GETUSERETHERKEY request; the nested GetEtherKey carries Unit and Uid strings with no
 * @SerializedName, so Gson's default naming keys them by field name.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class EtherKeyReqBean extends BaseCommandsBean {
    @SerializedName("GETUSERETHERKEY")
    private GetEtherKey GETUSERETHERKEY;

    public GetEtherKey getGETUSERETHERKEY() {
        return GETUSERETHERKEY;
    }

    public void setGETUSERETHERKEY(GetEtherKey GETUSERETHERKEY) {
        this.GETUSERETHERKEY = GETUSERETHERKEY;
    }

    /**
     * Same shape as GetEtherHistory but a separate type; creating one needs an outer instance,
     * e.g. req.new GetEtherKey().
     */
    public class GetEtherKey {
        private String Unit;
        private String Uid;

        public String getUnit() {
            return Unit;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        public String getUid() {
            return Uid;
        }

        public void setUid(String uid) {
            Uid = uid;
        }
    }
}
