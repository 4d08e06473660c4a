/*
 * Response envelope that Gson fills from the JSON keys named in each @SerializedName, with the
 * command payload decoded as T. It shares Protocol, Version, SessionId, CommandNum, CommandOrder
 * and Command with the request envelope. It adds Debug and UnixTime and has no location or
 * language fields. Callers read the decoded values through the getters.
 */
package com.smart.httplibrary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 模块基类实体
 */
public class BaseResponseBean<T  extends  BaseCommandBean> implements Serializable {

    /**
     * The ok and error codes are plain ints, 1 and 0. A result field that is missing from the JSON
     * and left at 0 therefore reads as STATUS_ERROR.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_ERROR = 0;

    @SerializedName(value = "Protocol")
    private int protocol;
    @SerializedName(value = "Version")
    private int version;
    @SerializedName(value = "SessionId")
    private String sessionId;
    @SerializedName(value = "Debug")
    private String debug;
    /**
     * This is a long, so a time count larger than int range fits. The unit is whatever number the
     * server sends, and it is not converted here.
     */
    @SerializedName(value = "UnixTime")
    private long unixTime;
    @SerializedName(value = "CommandNum")
    private int commandNum;
    @SerializedName(value = "CommandOrder")
    private String[] commandOrder;
    @SerializedName(value = "Command")
    private T command;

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

    public int getCommandNum() {
        return commandNum;
    }

    public void setCommandNum(int commandNum) {
        this.commandNum = commandNum;
    }

    public String[] getCommandOrder() {
        return commandOrder;
    }

    /**
     * The array is kept by reference. Callers editing the returned or supplied array change this
     * object's contents.
     */
    public void setCommandOrder(String[] commandOrder) {
        this.commandOrder = commandOrder;
    }

    public T getCommand() {
        return command;
    }

    public void setCommand(T command) {
        this.command = command;
    }
}
