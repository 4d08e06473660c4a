/*
 * Carries one protocol message: numeric Protocol and Version values, a session id, a debug string,
 * a Unix timestamp, a command count, an ordered list of command names and a map from each name to
 * its command. Each field's annotation gives the JSON key Gson uses, and ProtocolParser fills the
 * same fields through the setters instead.
 */
package com.mirilia.utils.json;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ProtocolEnvelope {

    @SerializedName("Protocol")
    private int protocol;

    @SerializedName("Version")
    private int version;

    @SerializedName("SessionId")
    private String sessionId;

    @SerializedName("Debug")
    private String debug;

    @SerializedName("UnixTime")
    private long unixTime;

    @SerializedName("CommandNum")
    private int commandNum;

    /**
     * Names of the commands in their intended order; ProtocolParser looks up each one as a key in
     * command.
     */
    @SerializedName("CommandOrder")
    private String[] commandOrder;

    /**
     * Maps a command name to that command's JSON object, stored as text. The parser fills a
     * HashMap, which keeps no order, so commandOrder supplies it.
     */
    @SerializedName("Command")
    private Map<String, String> command;

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public long getUnixTime() {
        return unixTime;
    }

    public void setUnixTime(long unixTime) {
        this.unixTime = unixTime;
    }

    public int getCommandNum() {
        return commandNum;
    }

    public void setCommandNum(int commandNum) {
        this.commandNum = commandNum;
    }

    public String[] getCommandOrder() {
        return commandOrder;
    }

    public void setCommandOrder(String[] commandOrder) {
        this.commandOrder = commandOrder;
    }

    public Map<String, String> getCommand() {
        return command;
    }

    public void setCommand(Map<String, String> command) {
        this.command = command;
    }
}
