/*
 * Reads the header part of a server JSON response into a CommandHeader. opt lookups make absent
 * keys yield defaults instead of errors.
 */
package com.smart.httplibrary.net;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * 先解析服务器返回的数据的HEADER
     * @param response : 服务器端响应数据
     */
    public static CommandHeader parseHeader(String response) {
        CommandHeader header = new CommandHeader();

        try {
            JSONObject jsonObject = new JSONObject(response);

            // 解析服务器返回数据的HEADER
            header.setProtocol(jsonObject.optInt("Protocol"));
            header.setVersion(jsonObject.optInt("Version"));
            header.setUnixTime(jsonObject.optString("UnixTime"));
            header.setDebug(jsonObject.optString("Debug"));
            header.setSystem(jsonObject.optString("System"));
            header.setSessionId(jsonObject.optString("SessionId"));
            JSONArray commandOrder = jsonObject.optJSONArray("CommandOrder");
            header.setCommandNum(jsonObject.optInt("CommandNum"));

            // optJSONObject gives null when Command is missing or not an object. The command is
            // then left unset, and commandOrder is still parsed below.
            JSONObject objectCommand = jsonObject.optJSONObject("Command");
            if (objectCommand != null) {
                header.setCommand(objectCommand.toString());
            }

            // Only a non-empty array is copied, so a missing or empty CommandOrder leaves the
            // header's commandOrder null. For ["LOGIN","GETCONFIG"] the result is a two-element
            // String[] in the same order.
            if (commandOrder != null) {
                int order = commandOrder.length();
                if (order > 0) {
                    String[] commands = new String[order];
                    for (int i = 0; i < order; i ++) {
                        commands[i] = commandOrder.getString(i);
                    }
                    header.setCommandOrder(commands);
                }
            }

        } catch (Exception e) {
            // Text that is not a JSON object lands here. The header is still returned, holding
            // only the fields set before the failure.
            e.printStackTrace();
            Log.d("",e.getMessage());
        }

        return header;
    }


}
