package com.mirilia.api;

import android.content.Context;
import android.text.TextUtils;

import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.callback.ResponseParser;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.config.NetworkManager;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.smart.httplibrary.net.HttpClientManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's transport: one HTTP POST of a request envelope (JSON text) to the given URL over the
 * app's OkHttp client (HttpClientManager), and the reply in the form the caller reads:
 * <ul>
 * <li>post / send / sendCommand / sendRequest / postJson / requestJson (url, body): blocks and
 * returns the reply as a JSONObject; a failed request, an HTTP status other than 200 or a body
 * that is no JSON object throws IOException;</li>
 * <li>the same names with an HttpCallback: return a request id at once (see cancelRequest), then
 * call onPrepare on the caller's thread, and onSuccess(body) or onFailure2 and then onFinish on
 * OkHttp's thread; with a Context, a device without network gets onStart2 (its callers' network
 * error) and onFinish at once;</li>
 * <li>with an okhttp3 Callback: the call is enqueued with that callback;</li>
 * <li>sendCommand / post (code, command, client, parser): posts to the active domain's API URL,
 * and reports to the RequestCallback through CallbackDispatcher under that code: start, then
 * success with parser.setUrl(body), a parse error, or a network error.</li>
 * </ul>
 * A blocking call's reply whose SessionId is 0 tells the app its session ended
 * (JsonCommandBuilder.checkSessionExpired).
 * A body that is a JSON object gets the request head that JsonCommandBuilder.putCommonHead writes
 * (Protocol, Version, System, SessionId, location, Language, SessionCode) for every head key it
 * leaves out, empty or 0, as Gson-built BaseRequestBean envelopes do; keys it sets stay as they
 * are, and CommandNum is always the caller's.
 */
public class HttpClient2 {

    private static final String TAG = "HttpClient2";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final AtomicInteger nextRequestId = new AtomicInteger(1);

    /** Calls still running, by request id */
    private static final Map<Integer, Call> calls = new ConcurrentHashMap<Integer, Call>();

    /**
     * The body with the head keys it leaves empty filled in; a body that is no JSON object is
     * sent as it is.
     */
    public static String fillHeader(String body) {
        if (body == null || !body.trim().startsWith("{")) {
            return body;
        }
        try {
            JSONObject request = new JSONObject(body);
            JSONObject head = new JSONObject();
            JsonCommandBuilder.putCommonHead(head);
            Iterator<String> keys = head.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!JsonCommandBuilder.COMMAND_NUM_KEY.equals(key) && isEmpty(request.opt(key))) {
                    request.put(key, head.get(key));
                }
            }
            return request.toString();
        } catch (JSONException e) {
            return body;
        }
    }

    private static boolean isEmpty(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return true;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        return TextUtils.isEmpty(value.toString());
    }

    private static Request buildRequest(String url, String body) {
        String filled = fillHeader(body);
        return buildRequest(url, RequestBody.create(JSON, filled == null ? "" : filled));
    }

    private static Request buildRequest(String url, RequestBody body) {
        return new Request.Builder().url(url).post(body).build();
    }

    /** Reads the body of a 200 reply; any other status is an IOException */
    private static String readBody(Response response) throws IOException {
        try {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            if (response.code() != 200) {
                throw new IOException("HTTP " + response.code() + " from " + response.request().url());
            }
            // A reply arrived, so one pending domain change is done.
            if (CSConstants.changeDomainTaskQueue.size() != 0) {
                CSConstants.changeDomainTaskQueue.poll();
            }
            return text;
        } finally {
            response.close();
        }
    }

    private static JSONObject execute(String url, String body) throws IOException {
        Request request = buildRequest(url, body);
        Response response = HttpClientManager.getInstance().getClient().newCall(request).execute();
        String text = readBody(response);
        JSONObject reply;
        try {
            reply = new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("reply is no JSON object: " + e.getMessage());
        }
        // SessionId 0: the server ended this session (the user logged in on another device)
        try {
            JsonCommandBuilder.checkSessionExpired(reply);
        } catch (Exception e) {
            LogHelper.logError(TAG, "session check: " + e);
        }
        return reply;
    }

    public static JSONObject post(String url, String body) throws IOException {
        return execute(url, body);
    }

    public static JSONObject send(String url, String body) throws IOException {
        return execute(url, body);
    }

    public static JSONObject sendCommand(String url, String body) throws IOException {
        return execute(url, body);
    }

    public static JSONObject sendRequest(String url, String body) throws IOException {
        return execute(url, body);
    }

    public static JSONObject postJson(String url, String body) throws IOException {
        return execute(url, body);
    }

    public static JSONObject requestJson(String url, String body) throws IOException {
        return execute(url, body);
    }

    private static int enqueue(Request request, final Callback callback) {
        final int id = nextRequestId.getAndIncrement();
        Call call = HttpClientManager.getInstance().getClient().newCall(request);
        calls.put(id, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                calls.remove(id);
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                calls.remove(id);
                callback.onResponse(call, response);
            }
        });
        return id;
    }

    private static int enqueue(Context context, final Request request, final HttpCallback callback) {
        callback.onPrepare();
        if (context != null && !NetworkManager.isNetworkAvailable(context)) {
            callback.onStart2();
            callback.onFinish();
            return -1;
        }
        return enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.logError(TAG, "request failed: " + e);
                callback.onFailure2(request, e);
                callback.onFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = readBody(response);
                } catch (IOException e) {
                    callback.onFailure2(request, e);
                    callback.onFinish();
                    return;
                }
                callback.onSuccess(body);
                callback.onFinish();
            }
        });
    }

    public static int post(String url, String body, HttpCallback callback) {
        return enqueue(null, buildRequest(url, body), callback);
    }

    public static int post(Context context, String url, String body, HttpCallback callback) {
        return enqueue(context, buildRequest(url, body), callback);
    }

    /** Posts a ready body (e.g. a form) as it is */
    public static int post(Context context, String url, RequestBody body, HttpCallback callback) {
        return enqueue(context, buildRequest(url, body), callback);
    }

    public static int postJson(String url, String body, HttpCallback callback) {
        return enqueue(null, buildRequest(url, body), callback);
    }

    public static int postJson(Context context, String url, String body, HttpCallback callback) {
        return enqueue(context, buildRequest(url, body), callback);
    }

    public static int postWithContext(Context context, String url, String body, HttpCallback callback) {
        return enqueue(context, buildRequest(url, body), callback);
    }

    public static int sendPost(Context context, String url, String body, HttpCallback callback) {
        return enqueue(context, buildRequest(url, body), callback);
    }

    public static int sendPost(String url, String body, HttpCallback callback) {
        return enqueue(null, buildRequest(url, body), callback);
    }

    public static int sendRequest(String url, String body, HttpCallback callback) {
        return enqueue(null, buildRequest(url, body), callback);
    }

    public static int post(String url, String body, Callback callback) {
        return enqueue(buildRequest(url, body), callback);
    }

    public static int postAsync(String url, String body, Callback callback) {
        return enqueue(buildRequest(url, body), callback);
    }

    public static int postJson(String url, String body, Callback callback) {
        return enqueue(buildRequest(url, body), callback);
    }

    public static int postJsonAsync(String url, String body, Callback callback) {
        return enqueue(buildRequest(url, body), callback);
    }

    public static int postRequest(String url, String body, Callback callback) {
        return enqueue(buildRequest(url, body), callback);
    }

    public static int sendRequest(String url, String body, Callback callback) {
        return enqueue(buildRequest(url, body), callback);
    }

    /**
     * Posts the command envelope to the active domain's API URL and reports to client under code:
     * start, then the parser's result, a parse error (the parser threw) or a network error.
     */
    public static <T> int sendCommand(final int code, JSONObject command, final RequestCallback client,
                                      final ResponseParser<T> parser) {
        CallbackDispatcher.dispatch(CallbackDispatcher.STATE_START, code, null, client);
        String url = DomainCache.getActiveDomain().getApiUrl();
        return enqueue(buildRequest(url, command == null ? "" : command.toString()), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CallbackDispatcher.dispatch(CallbackDispatcher.CODE_NOT_FOUND, code, null, client);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = readBody(response);
                } catch (IOException e) {
                    CallbackDispatcher.dispatch(CallbackDispatcher.CODE_NOT_FOUND, code, null, client);
                    return;
                }
                try {
                    ResponseData<T> data = parser.setUrl(body);
                    CallbackDispatcher.dispatch(CallbackDispatcher.STATE_SUCCESS, code, data, client);
                } catch (Exception e) {
                    CallbackDispatcher.dispatch(CallbackDispatcher.CODE_UNAUTHORIZED, code, null, client);
                }
            }
        });
    }

    public static <T> int post(int code, JSONObject command, RequestCallback client, ResponseParser<T> parser) {
        return sendCommand(code, command, client, parser);
    }

    /** Cancels a request started by one of the callback forms; an unknown id is ignored */
    public static void cancelRequest(int requestId) {
        Call call = calls.remove(requestId);
        if (call != null) {
            call.cancel();
        }
    }
}
