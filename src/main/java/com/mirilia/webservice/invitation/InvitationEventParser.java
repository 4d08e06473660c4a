/*
 * Parses a GETINVITATIONEVENT reply: it syncs the server time, takes the Result code, which
 * defaults to 0 when absent, and returns early unless that code is 1. On success it maps the
 * "Event" object onto InvitationEvent with Gson. It throws JSONException when "Command" or its
 * event node is missing.
 */
package com.mirilia.webservice.invitation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.InvitationEvent;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationEventParser {
    public static ResponseData<InvitationEvent> parse(String jsonStr) throws JSONException {

        ResponseData<InvitationEvent> result = new ResponseData<>();
        JSONObject jRoot = new JSONObject(jsonStr);

        JsonCommandBuilder.syncServerTime(jRoot);

        int resultCode = 0;
        JSONObject jLogin = jRoot.getJSONObject("Command").getJSONObject("GETINVITATIONEVENT");

        if(ProtocolParser.hasValue(jLogin, "Result")) {
            resultCode = jLogin.getInt("Result");
        }
        result.setCode(resultCode);

        // Any code other than 1, including the default 0 for a missing Result, returns with no
        // data.
        if (resultCode != 1) {
            return result;
        }

        if (ProtocolParser.hasValue(jLogin, "Event")) {
            JSONObject jEvent = jLogin.getJSONObject("Event");
            Gson gson = new GsonBuilder().create();
            // Gson maps the event by field name from the re-serialized JSON, and unmatched keys
            // are ignored.
            InvitationEvent event = gson.fromJson(jEvent.toString(),InvitationEvent.class);
            // Data is set only when Gson produces an object; otherwise the result keeps code 1
            // with no data.
            if (event != null) {
                result.setData(event);
            }
        }

        return result;
    }
}
