/*
 * Turns org.json objects into serializable membership beans. fromJson maps one member row key by
 * key. parseRateConfig builds a RateConfig whose levels list holds one FeeLevel per object in the
 * "levels" array. Both methods return null for a null input. Missing keys yield org.json defaults
 * (0 for opt ints, empty text for opt strings) rather than errors. The active flag is set only
 * through setActive, never by fromJson.
 */
package com.mirilia.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会员信息（usermember 表的一行）及会员配置
 */
public class MembershipBean implements Serializable {

    /**
     * Fixed version id; it must stay the same for stored members to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int uid;
    private String memberId;
    /**
     * 1 普通会员，2 高级会员
     */
    private int level;
    private int status;
    /**
     * The three times are ints copied from create_tm, start_tm and end_tm without any conversion.
     */
    private int createTime;
    private int startTime;
    private int endTime;
    private int autoRenewal;
    private String planName;
    /**
     * 服务端的 IsShowConfig
     */
    private boolean active;

    /**
     * 键与 usermember 表的列相同
     */
    public static MembershipBean fromJson(JSONObject json) {
        // A null object returns null, so callers must check before using the bean.
        if (json == null) {
            return null;
        }
        MembershipBean bean = new MembershipBean();
        // optInt gives 0 and optString gives "" when a key is missing or has the wrong type, so 0
        // or empty text can mean absent data.
        bean.setUid(json.optInt("uid"));
        bean.setMemberId(json.optString("member_id"));
        bean.setLevel(json.optInt("level"));
        bean.setStatus(json.optInt("status"));
        bean.setCreateTime(json.optInt("create_tm"));
        bean.setStartTime(json.optInt("start_tm"));
        bean.setEndTime(json.optInt("end_tm"));
        bean.setAutoRenewal(json.optInt("auto_renewal"));
        bean.setPlanName(json.optString("plan_name"));
        return bean;
    }

    /**
     * GETUSERMEMBERCONFIG 的 Config 对象
     */
    public static RateConfig parseRateConfig(JSONObject json) {
        // A null Config returns null rather than an empty config.
        if (json == null) {
            return null;
        }
        RateConfig config = new RateConfig();
        config.setCountry(json.optString("country"));
        config.setLng(json.optString("lng"));
        config.setCurrency(json.optString("currency"));
        // Kept as the raw string; no numeric parsing happens here.
        config.setIpointRate(json.optString("ipoint_rate"));
        // The list is always created, so getLevels is never null after parsing; a missing "levels"
        // array leaves it empty.
        ArrayList<FeeLevel> levels = new ArrayList<FeeLevel>();
        JSONArray array = json.optJSONArray("levels");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so [{…}, 5, {…}] yields two
                // levels and the list can be shorter than the array.
                if (item == null) {
                    continue;
                }
                FeeLevel level = new FeeLevel();
                level.setLevel(item.optInt("level"));
                // A missing or non-numeric fee becomes 0.0.
                level.setFee(item.optDouble("fee", 0));
                level.setTitle(item.optString("title"));
                level.setText(item.optString("text"));
                levels.add(level);
            }
        }
        config.setLevels(levels);
        return config;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getAutoRenewal() {
        return autoRenewal;
    }

    public void setAutoRenewal(int autoRenewal) {
        this.autoRenewal = autoRenewal;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 会员等级及其费用
     */
    public static class FeeLevel implements Serializable {

        /**
         * Fixed version id for FeeLevel objects stored inside a RateConfig.
         */
        private static final long serialVersionUID = 1L;

        private int level;
        private double fee;
        private String title;
        private String text;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public double getFee() {
            return fee;
        }

        public void setFee(double fee) {
            this.fee = fee;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * 会员配置：国家、语言、币种、积分比例与各等级
     */
    public static class RateConfig implements Serializable {

        /**
         * Fixed version id for a serialized config and the level list it holds.
         */
        private static final long serialVersionUID = 1L;

        private String country;
        private String lng;
        private String currency;
        private String ipointRate;
        /**
         * Declared as ArrayList, which is Serializable; getLevels returns this same list, so
         * changes a caller makes to it change the config.
         */
        private ArrayList<FeeLevel> levels;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getIpointRate() {
            return ipointRate;
        }

        public void setIpointRate(String ipointRate) {
            this.ipointRate = ipointRate;
        }

        public ArrayList<FeeLevel> getLevels() {
            return levels;
        }

        public void setLevels(ArrayList<FeeLevel> levels) {
            this.levels = levels;
        }
    }
}
