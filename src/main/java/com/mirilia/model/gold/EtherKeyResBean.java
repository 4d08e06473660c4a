/*
 * Reads the GETUSERETHERKEY response in three levels: the outer bean holds GetEtherKey under that
 * key, GetEtherKey holds a Msg string and a Data object, and Data holds the Ename, Unit, Logo and
 * Key strings. Each level stays null when its key is missing, so reading
 * getGETUSERETHERKEY().getData().getKey() needs a null check at each step.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

public class EtherKeyResBean extends BaseCommandsBean {
    @SerializedName("GETUSERETHERKEY")
    private GetEtherKey GETUSERETHERKEY;

    public GetEtherKey getGETUSERETHERKEY() {
        return GETUSERETHERKEY;
    }

    public void setGETUSERETHERKEY(GetEtherKey GETUSERETHERKEY) {
        this.GETUSERETHERKEY = GETUSERETHERKEY;
    }

    public class GetEtherKey extends  BaseCommandBean{
        /**
         * The field Data has the type Data declared below; Java reads the first name as the class
         * and the second as the field, and getData returns that object.
         */
        @SerializedName("Data")
        private Data Data;
        @SerializedName("Msg")
        private String Msg;

        public String getMsg() {
            return Msg;
        }

        public void setMsg(String msg) {
            Msg = msg;
        }

        public Data getData() {
            return Data;
        }

        public void setData(Data data) {
            Data = data;
        }


        /**
         * An inner class of the inner GetEtherKey, so building one outside Gson takes a
         * GetEtherKey instance, e.g. key.new Data().
         */
        public class Data {
            @SerializedName("Ename")
            private String Ename;
            @SerializedName("Unit")
            private String Unit;
            @SerializedName("Logo")
            private String Logo;
            @SerializedName("Key")
            private String Key;

            public String getEname() {
                return Ename;
            }

            public void setEname(String ename) {
                Ename = ename;
            }

            public String getUnit() {
                return Unit;
            }

            public void setUnit(String unit) {
                Unit = unit;
            }

            public String getLogo() {
                return Logo;
            }

            public void setLogo(String logo) {
                Logo = logo;
            }

            public String getKey() {
                return Key;
            }

            public void setKey(String key) {
                Key = key;
            }
        }
    }
}
