/*
 * Maps a JSON reply under "GETDAYSALE" into GetDaySale: an int Result plus a "List" array of
 * DailySpecialsBean. The request uses the same top-level key but is a separate type,
 * DailySpecialsRequestBean.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class DailySpecialsResponseBean extends BaseCommandsBean {

    @SerializedName("GETDAYSALE")
    private GetDaySale GETDAYSALE;

    public GetDaySale getGETDAYSALE() {
        return GETDAYSALE;
    }

    public void setGETDAYSALE(GetDaySale GETDAYSALE) {
        this.GETDAYSALE = GETDAYSALE;
    }

    public class GetDaySale {

        @SerializedName("Result")
        private int Result;
        /**
         * The field is named List; in type positions such as List<DailySpecialsBean>, the name
         * still resolves to java.util.List.
         */
        @SerializedName("List")
        private List<DailySpecialsBean> List;

        public int getResult() {
            return Result;
        }

        public void setResult(int result) {
            Result = result;
        }

        public List<DailySpecialsBean> getList() {
            return List;
        }

        public void setList(List<DailySpecialsBean> list) {
            List = list;
        }
    }
}
