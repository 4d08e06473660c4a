/*
 * Gson model of the GETWALLETDETAILBYTYPE reply, read after the matching WalletDetailReqBean is
 * sent. The keyed object holds Top0, the balance, and List, the WalletDetailBean records.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.io.Serializable;
import java.util.List;

/**
 * One wallet's balance (Top0) and its records (List).
 */
public class WalletDetailResBean extends BaseCommandsBean {
    @SerializedName("GETWALLETDETAILBYTYPE")
    private GetWalletDetailByType GETWALLETDETAILBYTYPE;

    public GetWalletDetailByType getGETWALLETDETAILBYTYPE() {
        return GETWALLETDETAILBYTYPE;
    }

    /**
     * The wallet's balance: amount and currency unit.
     */
    public static class Top implements Serializable {
        private String amount;
        private String unit;

        public String getAmount() {
            return amount;
        }

        public String getUnit() {
            return unit;
        }
    }

    public class GetWalletDetailByType extends BaseCommandBean {
        private Top Top0;
        /**
         * The field is named List to match the JSON key; where a type is expected, List still
         * means java.util.List. Gson leaves each record's viewType at 0, the header value, unless
         * the reply carries it, so set 1 on record rows before showing them.
         */
        private List<WalletDetailBean> List;

        public Top getTop0() {
            return Top0;
        }

        /**
         * Null when the reply has no List key, so check before iterating.
         */
        public List<WalletDetailBean> getList() {
            return List;
        }
    }
}
