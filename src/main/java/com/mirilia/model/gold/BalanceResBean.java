/*
 * Reads the GETUSEROPENWALLETINFO response: Gson fills the nested GetUserOpenWalletInfo from that
 * key, and it holds a single Wallet entry plus two BalanceBean lists under Contract and List. Each
 * part stays null when the response lacks its key, so callers check before use.
 */
package com.mirilia.model.gold;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

public class BalanceResBean extends BaseCommandsBean {
    @SerializedName("GETUSEROPENWALLETINFO")
    private GetUserOpenWalletInfo GETUSEROPENWALLETINFO;

    public GetUserOpenWalletInfo getGETUSEROPENWALLETINFO() {
        return GETUSEROPENWALLETINFO;
    }

    public void setGETUSEROPENWALLETINFO(GetUserOpenWalletInfo GETUSEROPENWALLETINFO) {
        this.GETUSEROPENWALLETINFO = GETUSEROPENWALLETINFO;
    }

    public class GetUserOpenWalletInfo extends BaseCommandBean {
        @SerializedName("Contract")
        private List<BalanceBean> Contract;
        /**
         * The field named List has the type java.util.List; this compiles because Java keeps field
         * names and type names apart, and the getter exposes it as getList.
         */
        @SerializedName("List")
        private List<BalanceBean> List;
        @SerializedName("Wallet")
        private BalanceBean Wallet;

        public BalanceBean getWallet() {
            return Wallet;
        }

        public void setWallet(BalanceBean wallet) {
            Wallet = wallet;
        }

        public List<BalanceBean> getContract() {
            return Contract;
        }
        public void setContract(List<BalanceBean> contract) {
            Contract = contract;
        }
        public List<BalanceBean> getList() {
            return List;
        }

        public void setList(List<BalanceBean> list) {
            List = list;
        }
    }
}
