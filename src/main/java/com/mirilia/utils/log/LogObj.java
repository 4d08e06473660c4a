/*
 * Holds one serializable report: device and app strings plus a list of LogDetail events, which
 * toJson turns into a single JSON object. toJson writes each top-level string under its own name
 * and, when there are any events, writes them as a "data" array of objects built from the
 * LogDetail getters. LogDetail instances are also created and filled elsewhere, as ImageLoadLogger
 * does for its image-load counts.
 */
package com.mirilia.utils.log;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogObj implements Serializable{
    private String system;
    private String sysver;
    private String appver;
    private String imei;
    private String net;
    private String devtoken;
    private String sp;
    private String packname;
    private String channel;
    private String model;
    private String country;
    private String city;
    private String idfa;
    /**
     * Starts empty, so toJson omits the data key until a detail is added; setDetails may replace
     * it with null, which toJson also treats as having no details.
     */
    private List<LogDetail> details = new ArrayList<>();

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSysver() {
        return sysver;
    }

    public void setSysver(String sysver) {
        this.sysver = sysver;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getDevtoken() {
        return devtoken;
    }

    public void setDevtoken(String devtoken) {
        this.devtoken = devtoken;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    /**
     * Returns the list itself, so details added through it appear in the next toJson call.
     */
    public List<LogDetail> getDetails() {
        return details;
    }

    public void setDetails(List<LogDetail> details) {
        this.details = details;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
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

    /**
     * Builds a new JSONObject on each call and leaves the report itself unchanged.
     */
    public JSONObject toJson() {
        // With Android's org.json, calling put with a null value removes the key, so a string
        // field left null is absent from the output rather than written as JSON null.
        JSONObject json = new JSONObject();
        try {
            json.put("system", system);
            json.put("sysver", sysver);
            json.put("appver", appver);
            json.put("imei", imei);
            json.put("net", net);
            json.put("devtoken", devtoken);
            json.put("sp", sp);
            json.put("packname", packname);
            json.put("channel", channel);
            json.put("model", model);
            json.put("country", country);
            json.put("city", city);
            json.put("idfa", idfa);
            // A null or empty list writes no data key at all, not an empty array.
            if (details != null && details.size() > 0) {
                JSONArray array = new JSONArray();
                // Writes one object per detail, in list order; a null string getter such as cpu or
                // other drops that key, just as at the top level.
                for (int i = 0; i < details.size(); i++) {
                    LogDetail detail = details.get(i);
                    JSONObject j1 = new JSONObject();
                    // actid is read through getActid, which returns LogDetail's int field res; the
                    // "res" key further down comes from the separate string field behind getRes.
                    j1.put("actid", detail.getActid());
                    j1.put("ttm", detail.getTtm());
                    j1.put("stm", detail.getStm());
                    j1.put("etm", detail.getEtm());
                    j1.put("uid", detail.getUid());
                    j1.put("tuid", detail.getTuid());
                    j1.put("pactid", detail.getPactid());
                    j1.put("page", detail.getPage());
                    j1.put("cpu", detail.getCpu());
                    j1.put("memory", detail.getMemory());
                    j1.put("avmemory", detail.getAvmemory());
                    j1.put("status", detail.getStatus());
                    j1.put("num", detail.getNum());
                    j1.put("failnum", detail.getFailnum());
                    // The float speed widens to a double. A NaN or infinite value makes put throw,
                    // and the catch below then returns json without the data key, because the
                    // array is only added after the loop.
                    j1.put("speed", detail.getSpeed());
                    j1.put("type",detail.getType());
                    j1.put("typeNum",detail.getTypeNum());
                    j1.put("other",detail.getOther());
                    // Keys switch to snake case here: unqId, pUnqId and pUnqIds are written as
                    // unq_id, p_unq_id and p_unq_ids.
                    j1.put("unq_id",detail.getUnqId());
                    j1.put("p_unq_id",detail.getPUnqId());
                    j1.put("p_unq_ids",detail.getPUnqIds());
                    // A null or empty res becomes "". Any other value is parsed as JSON object
                    // text; text that does not parse is written as the plain string instead.
                    Object resValue = "";
                    if (!TextUtils.isEmpty(detail.getRes())) {
                        try {
                            resValue = new JSONObject(detail.getRes());
                        } catch (JSONException e) {
                            resValue = detail.getRes();
                        }
                    }
                    j1.put("res",resValue);
                    array.put(j1);
                }
                json.put("data", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * One logged event: timings, counters and identifiers, which LogObj.toJson writes as one
     * element of its data array.
     */
    public static class LogDetail implements Serializable {
        /**
         * Holds the actid, which getActid and setActid read and write; the res string is kept in
         * res2.
         */
        private int res;
        private long ttm;
        /**
         * ttm, stm and etm are long values. ImageLoadLogger fills stm and etm from
         * System.currentTimeMillis, so for its per-image details etm minus stm is the load time in
         * milliseconds: stm 1000 and etm 1350 give 350.
         */
        private long stm;
        private long etm;
        /**
         * Defaults to 1, so a new detail counts as one event unless it is set; ImageLoadLogger
         * sets its aggregate detail to 0 and counts upward.
         */
        private int num = 1;
        private int uid;
        private int tuid;
        private int pactid;
        private int page;

        private String cpu;
        private int memory;
        private int avmemory;
        private int status;
        private int failnum;
        /**
         * ImageLoadLogger adds each counted image's cached file length here; toJson writes no key
         * for size, startTime or elapsed.
         */
        private long size;
        private float speed;
        private int typeNum;
        private int type;
        private long startTime;
        private long elapsed;
        private String other;
        private String unqId;
        private String pUnqId;
        private String pUnqIds;
        /**
         * Backs getRes and setRes; toJson writes it as a JSON object when it parses as one.
         */
        private String res2;

        public String getRes() {
            return res2;
        }

        public void setRes(String res) {
            this.res2 = res;
        }

        public String getPUnqIds() {
            return pUnqIds;
        }

        public void setPUnqIds(String pUnqId) {
            this.pUnqIds = pUnqId;
        }

        public String getPUnqId() {
            return pUnqId;
        }

        public void setPUnqId(String pUnqId) {
            this.pUnqId = pUnqId;
        }

        public String getUnqId() {
            return unqId;
        }

        public void setUnqId(String unqId) {
            this.unqId = unqId;
        }

        public String getOther() {
            return other;
        }

        public void setOther(String other) {
            this.other = other;
        }

        public int getTypeNum() {
            return typeNum;
        }

        public void setTypeNum(int typeNum) {
            this.typeNum = typeNum;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getElapsed() {
            return elapsed;
        }

        public void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public int getActid() {
            return res;
        }

        public void setActid(int actid) {
            this.res = actid;
        }

        public long getTtm() {
            return ttm;
        }

        public void setTtm(long ttm) {
            this.ttm = ttm;
        }

        public long getStm() {
            return stm;
        }

        public void setStm(long stm) {
            this.stm = stm;
        }

        public long getEtm() {
            return etm;
        }

        public void setEtm(long etm) {
            this.etm = etm;
        }

        /**
         * ImageLoadLogger adds one here per counted load, using a get followed by a set on the
         * shared aggregate detail.
         */
        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getTuid() {
            return tuid;
        }

        public void setTuid(int tuid) {
            this.tuid = tuid;
        }

        public int getPactid() {
            return pactid;
        }

        public void setPactid(int pactid) {
            this.pactid = pactid;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public String getCpu() {
            return cpu;
        }

        public void setCpu(String cpu) {
            this.cpu = cpu;
        }

        public int getMemory() {
            return memory;
        }

        public void setMemory(int memory) {
            this.memory = memory;
        }

        public int getAvmemory() {
            return avmemory;
        }

        public void setAvmemory(int avmemory) {
            this.avmemory = avmemory;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getFailnum() {
            return failnum;
        }

        /**
         * ImageLoadLogger raises failnum together with num on each failed load, so for its
         * aggregate, num minus failnum gives the successful loads it counted.
         */
        public void setFailnum(int failnum) {
            this.failnum = failnum;
        }
    }
}
