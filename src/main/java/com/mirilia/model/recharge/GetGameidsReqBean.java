/*
 * Request wrapper that holds a Uid string and an int Type under the field GETGAMEIDSBYUID. Under
 * Gson's default naming, each field name doubles as its JSON key.
 */
package com.mirilia.model.recharge;

import com.mirilia.model.base.BaseCommandsBean;

public class GetGameidsReqBean extends BaseCommandsBean {

    private GetGameids GETGAMEIDSBYUID;

    public GetGameids getGETGAMEIDSBYUID() {
        return GETGAMEIDSBYUID;
    }

    public void setGETGAMEIDSBYUID(GetGameids GETGAMEIDSBYUID) {
        this.GETGAMEIDSBYUID = GETGAMEIDSBYUID;
    }

    public class GetGameids{

        private String Uid;

        public String getUid() {
            return Uid;
        }

        public void setUid(String uid) {
            Uid = uid;
        }

        /**
         * Because this is an int, an unset Type is written as 0 rather than omitted, whereas a
         * null Uid is dropped under Gson's default.
         */
        private int Type;

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }
    }
}
