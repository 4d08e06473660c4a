/*
 * Sends set-password and verify-password commands as JSON posts to the active domain's URL on a
 * background thread. Each outcome goes through CallbackDispatcher under the caller's loadId: 100
 * with the parsed ResponseData, 401 when handling the reply throws, and 404 when the post or
 * anything before the inner try throws. parseResponse copies pay evidence from each reply into two
 * static fields that every instance shares. A successful verify also writes the fixed evidence to
 * the App_Pay_Evidence prefs file under PayEvidenceFixed plus the uid. loadFixedEvidence reads
 * that file back only while the static fixed value is empty.
 */
package com.mirilia.webservice.home;

import android.content.Context;
import android.text.TextUtils;

import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpHelper;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordService {

    private static final String LOG_TAG = "SetOrVerPwd";
    /**
     * Receives every dispatched result for this instance and is handed to CallbackDispatcher from
     * the background runnable.
     */
    private RequestCallback listener;

    /**
     * Static, so shared by all instances and written from whichever background thread parsed a
     * reply; it changes only for replies whose stored pay type is temporary.
     */
    private static String temporaryEvidence = "";
    /**
     * Takes a reply's non-empty fixedPayEvidence, or else its PayEvidence when the stored pay type
     * is fixed. loadFixedEvidence fills it from prefs while it is empty.
     */
    private static String fixedEvidence = "";

    /**
     * Keeps the last non-empty pay type passed in, since an empty or null argument leaves the old
     * value. parseResponse gets the value this field held when the request was sent, not the
     * argument.
     */
    private String payType;

    public PasswordService(RequestCallback cb) {
        this.listener = cb;
    }

    /**
     * setpwd
     */
    public void setPayPassword(final int uid, String pwd, String pwdType,
                               String payType, final int loadId, final Context context) {

        if (!TextUtils.isEmpty(payType)) {
            this.payType = payType;
        }

        // Captured before the thread starts so that a later call changing payType cannot change
        // how this reply is parsed.
        final String requestPayType = this.payType;
        // The raw argument goes into the request. An empty payType is sent as it is, while parsing
        // still uses the stored value.
        final String json = buildRequest(uid, pwd, pwdType, payType, "SETUSERPWD");

        // the request carries the password, so only the uid is logged
        LogHelper.logInfo(LOG_TAG, "setPwdTONet uid-> " + uid);

        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject response = HttpHelper.postJson(
                            DomainCache.getActiveDomain().getUrl().toString(),
                            json.getBytes(), context);
                    // The inner try separates a bad reply (401) from a failed post (404). A null
                    // response is reported as 401 here, because toString is first called inside
                    // this block.
                    try {
                        ResponseData<PayEvidenceResult> res = parseResponse(
                                response.toString(), "SETUSERPWD", requestPayType);
                        CallbackDispatcher.dispatch(
                                100, loadId, res, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CallbackDispatcher.dispatch(
                                401, loadId, null, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatch(
                            404, loadId, null, listener);
                }

            }
        });
    }

    /**
     * Reflects the last non-empty pay type passed to either call, so it is false until one is
     * given; case is ignored, so FIXED counts.
     */
    public boolean isFixedPayType() {
        return "fixed".equalsIgnoreCase(payType);
    }

    public String getPayType() {
        return payType;
    }

    /**
     * verpwd
     */
    public void verifyPayPassword(final int uid, String pwd, String pwdType,
                                  final String payType, final int loadId, final Context context) {

        if (!TextUtils.isEmpty(payType)) {
            this.payType = payType;
        }

        // Captured before the thread starts, as in setPayPassword, so the parse uses the type
        // stored at send time.
        final String requestPayType = this.payType;
        final String json = buildRequest(uid, pwd, pwdType, payType,
                "VERIFYUSERPWD");
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject response = HttpHelper.postJson(
                            DomainCache.getActiveDomain().getUrl().toString(),
                            json.getBytes(), context);

                    // Sits outside the inner try, so a null response throws here and is reported
                    // as 404 rather than 401.
                    LogHelper.logSafely(response.toString());
                    try {
                        ResponseData<PayEvidenceResult> result = parseResponse(
                                response.toString(), "VERIFYUSERPWD", requestPayType);

                        // The argument is matched case-insensitively, like the other pay type
                        // checks.
                        if ("fixed".equalsIgnoreCase(payType) && result.getCode() == 1 && result.getData() != null) {
                            // Uses the same key as the fixedPayEvidence write below, so when a
                            // reply carries both, the file ends up holding fixedPayEvidence.
                            if (!TextUtils.isEmpty(result.getData().payEvidence)) {
                                SharedPrefs.putStringToFile(context,
                                        "PayEvidenceFixed" + uid, result
                                                .getData().payEvidence,
                                        "App_Pay_Evidence");
                            }
                        }

                        // Runs for any pay type: a successful reply with non-empty
                        // fixedPayEvidence is persisted, matching the static update in
                        // parseResponse.
                        if (result.getCode() == 1 && result.getData() != null) {
                            if (!TextUtils.isEmpty(result.getData().fixedPayEvidence)) {

                                SharedPrefs.putStringToFile(context,
                                        "PayEvidenceFixed" + uid, result
                                                .getData().fixedPayEvidence,
                                        "App_Pay_Evidence");
                            }
                        }

                        CallbackDispatcher.dispatch(100, loadId,
                                result, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CallbackDispatcher.dispatch(401, loadId,
                                null, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatch(
                            404, loadId, null, listener);
                }

            }
        });

    }

    /**
     * json
     */
    private String buildRequest(int uid, String pwd, String pwdType,
                                String payType, String command) {
        JSONObject json = new JSONObject();

        try {
            // The common head goes in first; the result is shaped as head fields plus Command
            // holding one key, SETUSERPWD or VERIFYUSERPWD, whose object has Uid, Pwd, Type and
            // PayEvidenceType.
            JsonCommandBuilder.putCommonHead(json);

            JSONObject jsCommand = new JSONObject();
            json.put("Command", jsCommand);

            JSONObject jsQueryGoods = new JSONObject();
            jsQueryGoods.put("Uid", uid);
            jsQueryGoods.put("Pwd", pwd);
            jsQueryGoods.put("Type", pwdType);
            jsQueryGoods.put("PayEvidenceType", payType);
            jsCommand.put(command, jsQueryGoods);

        } catch (JSONException e) {
            // On a JSONException the partly built object is still returned and posted.
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Throws on a missing Command, command key, Result or Msg, which callers report as 401.
     * ErrorNum defaults to 0 and the evidence strings to empty; payType is the value stored when
     * the request was sent.
     */
    private ResponseData<PayEvidenceResult> parseResponse(String in, String contentKey,
                                                          String payType) throws Exception {

        ResponseData<PayEvidenceResult> ret = new ResponseData<PayEvidenceResult>();
        JSONObject json = new JSONObject(in);
        JsonCommandBuilder.syncServerTime(json);
        JSONObject command = json.getJSONObject("Command");
        JSONObject content = command.getJSONObject(contentKey);
        ret.setCode(content.getInt("Result"));
        ret.setTag(content.getString("Msg"));

        PayEvidenceResult data = new PayEvidenceResult();
        int errorNum = content.optInt("ErrorNum", 0);
        String payEvidence = content.optString("PayEvidence");
        String fixPayEvidence = content.optString("fixedPayEvidence");
        data.errorNum = errorNum;
        data.payEvidence = payEvidence;
        data.payType = payType;
        data.fixedPayEvidence = fixPayEvidence;

        // Order matters: a fixed type first takes PayEvidence, then a non-empty fixedPayEvidence
        // overwrites it. For example, type fixed, PayEvidence a and fixedPayEvidence b leave
        // fixedEvidence as b.
        if ("fixed".equalsIgnoreCase(payType)) {
            PasswordService.fixedEvidence = payEvidence;
        }

        if(!TextUtils.isEmpty(fixPayEvidence)){
            PasswordService.fixedEvidence = fixPayEvidence;
        }

        // Pay types other than fixed and temporary leave temporaryEvidence unchanged.
        if ("temporary".equalsIgnoreCase(payType)) {
            temporaryEvidence = payEvidence;
        }

        ret.setData(data);

        return ret;
    }

    public static String getTemporaryEvidence() {
        return temporaryEvidence;
    }

    public static String getFixedEvidence() {
        return fixedEvidence;
    }

    /**
     * A non-empty static value is returned without reading prefs, whatever uid is passed. An empty
     * one is replaced by the file value for PayEvidenceFixed plus uid, which defaults to empty and
     * is then cached.
     */
    public static String loadFixedEvidence(Context context, String uid) {

        if (TextUtils.isEmpty(fixedEvidence)) {
            fixedEvidence = SharedPrefs.getStringFromFile(context,
                    "PayEvidenceFixed" + uid, "",
                    "App_Pay_Evidence");

        }
        return fixedEvidence;
    }

    public static void setTemporaryEvidence(String temporaryEvidence) {
        PasswordService.temporaryEvidence = temporaryEvidence;
    }

    public static void setFixedEvidence(String fixedEvidence) {
        PasswordService.fixedEvidence = fixedEvidence;
    }

    /**
     * Reply data for both commands; payType holds the stored type used for parsing rather than a
     * server field.
     */
    public static class PayEvidenceResult {

        public int errorNum;

        public String payEvidence;

        public String payType;

        public String reserved;

        public String fixedPayEvidence;

    }

}
