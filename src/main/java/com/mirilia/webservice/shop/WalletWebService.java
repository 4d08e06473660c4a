/*
 * Wraps the wallet commands: wallet info plus supported countries together, debit cards for a
 * country, and a withdrawal. Requests are built like those of TransferWebService, by mapping
 * command keys to parameters, running writeCommandFromMap, and sending through
 * HttpClient2.sendCommand with a ResponseParser. getWalletAllInfo puts two commands in one
 * request, and parseWalletInfo reads both sub-replies from the same "Command" object into a
 * WalletInfo. The withdrawal parser replaces the reply's data with the requested amount plus fee.
 */
package com.mirilia.webservice.shop;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mirilia.api.HttpClient2;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.callback.ResponseParser;
import com.mirilia.model.common.Country;
import com.mirilia.model.pay.Debit;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.BaseWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletWebService extends BaseWebService {

    //命令代码
    private static final String COMMAND_GET_WALLET_OPEN_COUNTRY = "GETWALLETOPENCOUNTRY";

    /**
     * Command key for the withdrawal request; parseWithdrawalResult looks up the reply under the
     * same key.
     */
    private static final String COMMAND_USER_DEPOSIT = "USERDEPOSIT";

    /**
     * Command key for the debit card list, used both in the request and in parseDebitList.
     */
    private static final String COMMAND_GET_USER_DEBIT_LIST = "GETUSERDEBITLIST";

    public WalletWebService(RequestCallback listener) {
        super(listener);
    }

    /**
     * 获取钱包信息（命令：由钱包信息+国家列表）
     *
     * @param cmdCode
     * @return
     */
    public int getWalletAllInfo(int cmdCode) {

        // Both commands share one map, so a single request carries them. The parser then needs
        // both keys in the reply.
        JSONObject command = null;

        try {
            Map<String, Object> commandParamsMap = new HashMap<>();
            // This literal must match the key parseWalletInfo reads for the wallet list.
            commandParamsMap.put("GETUSEROPENWALLETINFO", "");
            commandParamsMap.put(COMMAND_GET_WALLET_OPEN_COUNTRY, "");

            command = JsonCommandBuilder.writeCommandFromMap(commandParamsMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogHelper.logInfo(simpleName, "getWalletAllInfo requestAll -> " + command);

        return HttpClient2.sendCommand(cmdCode, command, client, new ResponseParser<WalletInfo>() {
            @Override
            public ResponseData<WalletInfo> setUrl(String result) throws JSONException {
                return parseWalletInfo(result);
            }
        });
    }

    /**
     * 【被setUrl调用】
     * 解析钱包信息结果
     * 命令：获取钱包列表+国家列表
     * @param result
     * @return ResponseData
     * @throws JSONException
     */
    private ResponseData<WalletInfo> parseWalletInfo(String result) throws JSONException {

        ResponseData<WalletInfo> responseData = new ResponseData<>();

        WalletInfo packet = new WalletInfo();
        responseData.setData(packet);

        // The root is parsed here directly, rather than through getCommandObject, because two
        // command objects are needed from it; server time is synced from it first.
        JSONObject root = new JSONObject(result);
        JsonCommandBuilder.syncServerTime(root);
        // getJSONObject throws when "Command" or either sub-object is missing, so the call fails
        // as a whole instead of returning partial data.
        JSONObject commandJSONObject = root.getJSONObject("Command");

        //解析国家
        packet.setCountries(parseCountryList(commandJSONObject.getJSONObject(COMMAND_GET_WALLET_OPEN_COUNTRY)));

        //解析钱包
        packet.setWallets(parseWalletList(commandJSONObject.getJSONObject("GETUSEROPENWALLETINFO")));

        return responseData;
    }

    /**
     * 【被parseWalletInfo调用】
     * 解析钱包列表
     * @param json
     * @return
     */
    private List<WalletBean> parseWalletList(JSONObject json) throws JSONException{
        LogHelper.logInfo(simpleName, "parseWalletList - " + json.toString());


        // Result other than 1 returns null. Result 1 with a missing or empty "List" also returns
        // null, so a non-null list always has at least one wallet.
        int result = json.optInt("Result");

        if ( result == 1){
            List<WalletBean> list = null;
            // optJSONArray returns null when "List" is absent or not an array, and that case falls
            // through to return null.
            JSONArray array = json.optJSONArray("List");

            if (null != array && array.length() > 0) {
                list = new ArrayList<>();
                // 解析wallet，填充列表

                for (int i = 0; i < array.length(); i++) {
                    // 解析
                    list.add(WalletBean.parseFromJsonObj(array.getJSONObject(i)));
                }
            }
            return list;
        }

        return null;
    }

    /**
     * 【被parseWalletInfo调用】
     * 解析国家列表
     * @param json
     * @return
     */
    private List<Country> parseCountryList(JSONObject json) throws JSONException{
        LogHelper.logInfo(simpleName, "parseCountrys - " + json.toString());

        // Unlike parseWalletList, this always returns a non-null list; it is empty when Result is
        // not 1 or "Countrys" is missing or empty.
        List<Country> list = new ArrayList<>();

        int result = json.optInt("Result");
        if (result == 1) {
            //判断是否有key:Countrys v:值
            if (!ProtocolParser.hasValue(json, "Countrys")) {
                return list;
            }
            JSONArray jsonArray = json.getJSONArray("Countrys");

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // jsonObject to country bean
                    Country c = Country.parseFromJsonObj(jsonObject);
                    list.add(c);
                }
            }
        }
        return list;
    }

    /**
     * 根据国家获取信用卡
     *
     * @param cmdCode 命令代号
     * @param country 国家
     *
     * @return
     */
    public int getCardsByCountry(int cmdCode, @Nullable String country) {

        // The country is nullable and is put into the request as given.
        JSONObject command = null;
        try {
            Map<String, Object> commandParamsMap = new HashMap<>();
            JSONObject dataJson = new JSONObject();
            dataJson.put("Country", country);

            commandParamsMap.put(COMMAND_GET_USER_DEBIT_LIST, dataJson);
            command = JsonCommandBuilder.writeCommandFromMap(commandParamsMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogHelper.logInfo(simpleName, "getCardsByCountry requestAll -> " + command);

        return HttpClient2.sendCommand(cmdCode, command, client, new ResponseParser<List<Debit>>() {
            @Override
            public ResponseData<List<Debit>> setUrl(String result) throws JSONException {
                return parseDebitList(result);
            }
        });
    }

    /**
     * 【被getCardsByCountry调用】
     * 解析获取到借贷卡
     *
     * @param result
     * @return ResponseData
     * @throws JSONException
     */
    private ResponseData<List<Debit>> parseDebitList(String result) throws JSONException {

        ResponseData<List<Debit>> responseData = new ResponseData<>();

        // The reply object is found under the same debit list key that was sent.
        JSONObject obj = JsonCommandBuilder.getCommandObject(result, COMMAND_GET_USER_DEBIT_LIST);

        int resultCode = obj.optInt("Result");
        responseData.setCode(resultCode);

        // Only Result 1 is parsed; otherwise the code is set and the data stays null.
        if (resultCode == 1) {
            if (!ProtocolParser.hasValue(obj, "DebitList")) {
                return responseData;
            }
            // optJSONArray returns null when "DebitList" is not an array, leaving the data null.
            // An empty array gives an empty list, not null.
            JSONArray jsonArray = obj.optJSONArray("DebitList");
            if (null != jsonArray) {
                List<Debit> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry goes through Debit.parseFromJson in array order.
                    Debit debit = Debit.parseFromJson(jsonArray.getJSONObject(i));
                    list.add(debit);
                }
                responseData.setData(list);
            }
        }

        return responseData;
    }

    /**
     * 提现
     *
     * @param cmdCode           命令代号
     * @param country           国家
     * @param withdrawalsMoney  提现的钱
     * @param walletMoney       钱包费用
     * @param poundageMoney     手续费
     * @param debitId           信用卡id
     *
     * @return
     */
    public int startWithdrawal(
            int cmdCode,
            @Nullable String country,
            @NonNull double withdrawalsMoney,
            @NonNull double walletMoney,
            @NonNull double poundageMoney,
            @NonNull String debitId) {

        // JSONObject.put rejects NaN and infinite doubles with a JSONException. That exception is
        // caught below and leaves command null.
        JSONObject command = null;
        try {
            Map<String, Object> commandParamsMap = new HashMap<>();

            JSONObject dataJson = new JSONObject();
            dataJson.put("Country", country);
            dataJson.put("Money", withdrawalsMoney);
            dataJson.put("DebitId", debitId);
            dataJson.put("WalletMoney", walletMoney);
            dataJson.put("PoundageMoney", poundageMoney);

            commandParamsMap.put(COMMAND_USER_DEPOSIT, dataJson);
            command = JsonCommandBuilder.writeCommandFromMap(commandParamsMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogHelper.logInfo(simpleName, "startWithdrawal requestAll -> " + command);

        // The anonymous parser captures the withdrawal and fee amounts, so it can report them once
        // the reply arrives.
        return HttpClient2.sendCommand(cmdCode, command, client, new ResponseParser<Double>() {
            @Override
            public ResponseData<Double> setUrl(String s) throws JSONException {
                //返回实际费用
                ResponseData response = parseWithdrawalResult(s);
                // The data is overwritten with the requested amount plus the fee, whatever the
                // server sent. For example, 100.0 and 2.5 give 102.5. The raw ResponseData type
                // lets setData take the Double.
                response.setData(withdrawalsMoney + poundageMoney);
                return response;
            }
        });
    }

    /**
     * 提现结果
     *
     * @param result
     * @return ResponseData
     * @throws JSONException
     */
    private ResponseData<Double> parseWithdrawalResult(String result) throws JSONException {

        ResponseData<Double> responseData = new ResponseData<>();

        // The reply object is found under the same deposit command key used for the request.
        JSONObject obj = JsonCommandBuilder.getCommandObject(result, COMMAND_USER_DEPOSIT);

        int resultCode = obj.optInt("Result");

        int errorCode = obj.optInt("ErrorCode");

        responseData.setCode(resultCode);
        // The error code goes in the tag, not the data, because the caller's parser fills the data
        // with the amount.
        responseData.setTag(errorCode);

        return responseData;
    }

    /**
     * Holds the two results of getWalletAllInfo. From the parsers above, wallets may be null,
     * while countries is never null.
     */
    public static class WalletInfo {

        private List<WalletBean> wallets;
        private List<Country> countries;

        public List<WalletBean> getWallets() {
            return wallets;
        }

        public void setWallets(List<WalletBean> wallets) {
            this.wallets = wallets;
        }

        public List<Country> getCountries() {
            return countries;
        }

        public void setCountries(List<Country> countries) {
            this.countries = countries;
        }

    }

}
