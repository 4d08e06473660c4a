package com.mirilia.standin;

import com.google.gson.JsonObject;

/**
 * Stand-in for the backend's request context: one envelope being answered. The commands of an
 * envelope run in order and share it, so a LOGIN earlier in the envelope makes its user the caller
 * of the commands after it.
 */
public class Exchange {

    private final StandInServer server;
    private final JsonObject header;
    private String sessionId;
    private int uid;
    private boolean expired;

    Exchange(StandInServer server, JsonObject header) {
        this.server = server;
        this.header = header;
        String requested = text(header, "SessionId");
        int sessionUid = server.state().sessionUid(requested);
        if (sessionUid != 0) {
            String sessionCode = text(header, "SessionCode");
            if (sessionCode.isEmpty() || Codecs.sessionUid(sessionCode) == sessionUid) {
                sessionId = requested;
                uid = sessionUid;
            }
        }
        // a session id the server never issued (or that names someone else) has expired
        expired = uid == 0 && !requested.isEmpty() && !"0".equals(requested);
    }

    public StandInServer server() {
        return server;
    }

    public ServerState state() {
        return server.state();
    }

    /** The request's top-level fields (Protocol, Version, SessionId, Language, ...). */
    public JsonObject header() {
        return header;
    }

    /** The logged-in caller, or 0. */
    public int uid() {
        return uid;
    }

    /** The logged-in caller; when there is none the reply tells the app its session expired. */
    public int requireUid() {
        if (uid == 0) {
            expired = true;
        }
        return uid;
    }

    /** Opens a session for the user; the commands after this one run as that user. */
    public String login(int userUid) {
        uid = userUid;
        sessionId = server.state().openSession(userUid);
        expired = false;
        return sessionId;
    }

    /** The SessionId of the reply: the live session, "0" when it expired, else "". */
    String replySessionId() {
        if (sessionId != null) {
            return sessionId;
        }
        return expired ? "0" : "";
    }

    /** A field's text, "" when absent or null. */
    public static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /** A field that holds Base64(ByteArrayTransformer.transform(x)), decoded to x ("" when absent). */
    public static String decoded(JsonObject object, String key) {
        String value = Codecs.decodeId(text(object, key));
        return value == null ? "" : value;
    }

    /** Base64(ByteArrayTransformer.transform(x)), as the app reads ids, phone numbers and emails. */
    public static String encoded(String value) {
        return Codecs.encodeId(value);
    }

    /** {"Result": result}. */
    public static JsonObject result(Object result) {
        JsonObject reply = new JsonObject();
        if (result instanceof Number) {
            reply.addProperty("Result", (Number) result);
        } else {
            reply.addProperty("Result", String.valueOf(result));
        }
        return reply;
    }

    /** {"Result": result, "Message": message}. */
    public static JsonObject refuse(Object result, String message) {
        JsonObject reply = result(result);
        reply.addProperty("Message", message);
        return reply;
    }
}
