/*
 * Holds the header fields of a command protocol message: client and protocol info, session,
 * location, the command order and the command body. The SerializedName annotations tie each field
 * to its capitalized JSON key for Gson, and RequestBuilder writes the same key names into
 * requests. ResponseParser fills an instance through the setters instead. It sets only Protocol,
 * Version, UnixTime, Debug, System, SessionId, CommandNum, CommandOrder and Command, so the
 * location, language, country and session code fields stay null after parsing.
 */
package com.smart.httplibrary.net;

import com.google.gson.annotations.SerializedName;

public class CommandHeader {

    @SerializedName("Protocol")
    private int protocol;
    @SerializedName("System")
    private String system;//指定系统 android/ios
    @SerializedName("Version")
    private int version;//当前版本号
    /**
     * Kept as text, not a number. ResponseParser stores an empty string here when the key is
     * absent.
     */
    @SerializedName("UnixTime")
    private String unixTime;//时间戳
    @SerializedName("Debug")
    private String debug;//调试命令
    @SerializedName("SessionId")
    private String sessionId;
    @SerializedName("SessionCode")
    private String sessionCode;
    @SerializedName("Language")
    private String language;
    @SerializedName("Country")
    private String country;
    /**
     * The Set-prefixed fields are separate keys from Country, City, Lat and Lng, each with its own
     * getter and setter, such as getSetCountry.
     */
    @SerializedName("SetCountry")
    private String setCountry;
    @SerializedName("City")
    private String city;
    @SerializedName("SetCity")
    private String setCity;
    @SerializedName("Lat")
    private String lat;
    @SerializedName("SetLat")
    private String setLat;
    @SerializedName("Lng")
    private String lng;
    @SerializedName("SetLng")
    private String setLng;
    /**
     * Parsed with optInt, so a missing key reads as 0.
     */
    @SerializedName("CommandNum")
    private int commandNum;
    @SerializedName("CommandOrder")
    private String[] commandOrder;//执行指令的先后命令---由服务器端生成
    /**
     * Holds the Command object as JSON text, written by ResponseParser with toString. It is null
     * when the key is missing or is not an object.
     */
    @SerializedName("Command")
    private String command;

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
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

    public String getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSetCountry() {
        return setCountry;
    }

    public void setSetCountry(String setCountry) {
        this.setCountry = setCountry;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSetCity() {
        return setCity;
    }

    public void setSetCity(String setCity) {
        this.setCity = setCity;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getSetLat() {
        return setLat;
    }

    public void setSetLat(String setLat) {
        this.setLat = setLat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getSetLng() {
        return setLng;
    }

    public void setSetLng(String setLng) {
        this.setLng = setLng;
    }

    public int getCommandNum() {
        return commandNum;
    }

    public void setCommandNum(int commandNum) {
        this.commandNum = commandNum;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show through. It is null when
     * the response had no CommandOrder or an empty one.
     */
    public String[] getCommandOrder() {
        return commandOrder;
    }

    public void setCommandOrder(String[] commandOrder) {
        this.commandOrder = commandOrder;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getUnixTime() {
        return unixTime;
    }

    public void setUnixTime(String unixTime) {
        this.unixTime = unixTime;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }
}
