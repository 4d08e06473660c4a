/*
 * Shapes a request body in which the GETDAYSALE field wraps a GetDaySale, whose Param carries
 * sel_country and sel_city. If it is serialised by Gson with default settings, field names become
 * keys, giving {"GETDAYSALE":{"Param":{"sel_country":...,"sel_city":...}}} beside whatever
 * BaseCommandsBean adds. Null fields are left out of that output.
 */
package com.mirilia.model.mall;

import com.mirilia.model.base.BaseCommandsBean;

public class DailySpecialsRequestBean extends BaseCommandsBean {

    private GetDaySale GETDAYSALE;

    public GetDaySale getGETDAYSALE() {
        return GETDAYSALE;
    }

    public void setGETDAYSALE(GetDaySale GETDAYSALE) {
        this.GETDAYSALE = GETDAYSALE;
    }

    public class GetDaySale {

        private Param Param;

        public Param getParam() {
            return Param;
        }

        public void setParam(Param param) {
            Param = param;
        }

        /**
         * A non-static inner class, so code outside GetDaySale creates one through an enclosing
         * instance, as in getDaySale.new Param(country, city).
         */
        public class Param {

            private String sel_country;
            private String sel_city;

            public Param() {

            }

            public Param(String sel_country, String sel_city) {
                this.sel_country = sel_country;
                this.sel_city = sel_city;
            }

            public String getSel_country() {
                return sel_country;
            }

            public void setSel_country(String sel_country) {
                this.sel_country = sel_country;
            }

            public String getSel_city() {
                return sel_city;
            }

            public void setSel_city(String sel_city) {
                this.sel_city = sel_city;
            }
        }

    }
}
