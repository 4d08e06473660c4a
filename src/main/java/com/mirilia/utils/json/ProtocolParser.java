/*
 * Checks JSON values for presence and turns JSON text into a ProtocolEnvelope, copying the header
 * fields and re-serialising each listed command to its own JSON string.
 */
package com.mirilia.utils.json;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolParser {
    /**
     * True only if the object is non-null, has the key, the value is not JSON null and its text is
     * non-empty; for example "" gives false, while 0 gives true because its text is "0".
     */
    public static boolean hasValue(JSONObject object, String key) {
        try {
            return object != null && object.has(key)
                    && !object.get(key).equals(JSONObject.NULL)
                    && !TextUtils.isEmpty(object.get(key).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ProtocolEnvelope parse(String content) throws JSONException {
        ProtocolEnvelope result = new ProtocolEnvelope();
        JSONObject obj = new JSONObject(content);

        // Missing header keys fall back to 0 or an empty string instead of failing.
        int Protocol = obj.optInt("Protocol");
        int Version = obj.optInt("Version");
        long UnixTime = obj.optLong("UnixTime");
        int CommandNum = obj.optInt("CommandNum");
        String SessionId = obj.optString("SessionId");
        String Debug = obj.optString("Debug");

        result.setProtocol(Protocol);
        result.setVersion(Version);
        result.setUnixTime(UnixTime);
        result.setCommandNum(CommandNum);
        result.setSessionId(SessionId);
        result.setDebug(Debug);

        JSONArray commandOrder = obj.optJSONArray("CommandOrder");
        JSONObject command = obj.optJSONObject("Command");

        String[] comOrder = new String[commandOrder.length()];
        Map<String, String> commands = new HashMap<>();
        // Each listed name must map to a JSON object under Command, or getJSONObject throws a
        // JSONException out of parse.
        for (int i = 0; i < commandOrder.length(); i++) {
            comOrder[i] = (String) commandOrder.get(i);
            JSONObject comObj = command.getJSONObject(comOrder[i]);
            commands.put(comOrder[i], comObj.toString());
        }

        result.setCommandOrder(comOrder);
        result.setCommand(commands);

        return result;
    }
}
