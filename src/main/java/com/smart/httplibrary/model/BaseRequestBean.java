/*
 * Request envelope that Gson writes to JSON, with each field sent under the key set by its
 * @SerializedName, such as "SessionId" or "Command". The type parameter fixes which
 * BaseCommandBean subclass rides in Command, for example BaseRequestBean<LoginReqBean>. Callers
 * fill the header fields through setters before serializing. Nothing here validates or links
 * fields, so any int left unset is sent as 0.
 */
package com.smart.httplibrary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 模块基类实体
 */
public class BaseRequestBean<T extends BaseCommandBean> implements Serializable{

    @SerializedName(value = "Protocol")
    private int protocol;
    @SerializedName(value = "System")
    private String system;
    @SerializedName(value = "Version")
    private int version;
    @SerializedName(value = "SessionId")
    private String sessionId;
    @SerializedName(value = "SessionCode")
    private String sessionCode;
    @SerializedName(value = "Language")
    private String language;
    @SerializedName(value = "Country")
    private String country;
    /**
     * This is a separate key from Country, and nothing in this class copies one into the other.
     * Its accessors are getSetCountry and setSetCountry because the field name itself starts with
     * "set". SetCity, SetLat and SetLng follow the same pattern.
     */
    @SerializedName(value = "SetCountry")
    private String setCountry;
    @SerializedName(value = "City")
    private String city;
    @SerializedName(value = "SetCity")
    private String setCity;
    /**
     * Coordinates are Strings, so text the caller sets, such as "31.23", is sent as a JSON string
     * and not as a number.
     */
    @SerializedName(value = "Lat")
    private String lat;
    @SerializedName(value = "SetLat")
    private String setLat;
    @SerializedName(value = "Lng")
    private String lng;
    @SerializedName(value = "SetLng")
    private String setLng;
    /**
     * This count is not computed from CommandOrder or Command, so it stays whatever the caller
     * sets.
     */
    @SerializedName(value = "CommandNum")
    private int commandNum;
    @SerializedName(value = "CommandOrder")
    private String[] commandOrder;
    /**
     * The field is generic, so deserializing needs the full parameterized type, for example from a
     * Gson TypeToken. Without it, Gson cannot know which BaseCommandBean subclass to build.
     */
    @SerializedName(value = "Command")
    private T command;

    /**
     * initialize has an empty body, so a new instance keeps Java defaults: 0 for ints and null for
     * Strings, arrays and the command.
     */
    public BaseRequestBean() {
        initialize();
    }

    private void initialize() {
    }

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getSetCountry() {
        return setCountry;
    }

    public void setSetCountry(String setCountry) {
        this.setCountry = setCountry;
    }

    public String getSetCity() {
        return setCity;
    }

    public void setSetCity(String setCity) {
        this.setCity = setCity;
    }

    public String getSetLat() {
        return setLat;
    }

    public void setSetLat(String setLat) {
        this.setLat = setLat;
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

    public String[] getCommandOrder() {
        return commandOrder;
    }

    /**
     * The array is stored by reference and not copied, so later edits by the caller show up in
     * what is serialized.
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
