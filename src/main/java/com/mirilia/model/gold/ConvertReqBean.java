/*
 * Request under the INITCONVERT key carrying a single currency unit string.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Currencies a wallet can convert between (请求数据).
 */
public class ConvertReqBean extends BaseCommandsBean {
    @SerializedName("INITCONVERT")
    private InitConvert INITCONVERT;

    public void setINITCONVERT(InitConvert INITCONVERT) {
        this.INITCONVERT = INITCONVERT;
    }

    public class InitConvert {
        private String Unit;

        public void setUnit(String unit) {
            this.Unit = unit;
        }
    }
}
