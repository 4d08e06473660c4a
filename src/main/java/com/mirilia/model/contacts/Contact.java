/*
 * Holds one person's profile as a serializable bean: names, avatar values, relationship status,
 * social counters, location and many integer state codes, mostly behind plain getters and setters.
 * Identity rests on uid alone, which both equals and hashCode use, so sets and maps treat two
 * instances with the same uid as one contact. Stored avatar values in headPic and headPicList are
 * raw strings that the static helpers turn into display URLs through ImageDisplayUtils when asked,
 * with an mp4 value mapped to a .jpg URL. status decides the two friend checks, and headPicList is
 * kept newest first, with a cap applied on insert.
 */
package com.mirilia.model.contacts;

import android.text.TextUtils;

import com.mirilia.utils.FileNameUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class Contact implements Serializable {

    /**
     * Set explicitly so the serialization stream id stays fixed when members change; Java
     * serialization otherwise derives it from the class shape, and earlier serialized forms would
     * stop reading after an edit.
     */
    private static final long serialVersionUID = 1L;

    private String FirstName;

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    private String LastName;

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    private String showTime;

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }


    private String serverDistance;

    public String getServerDistance() {
        return serverDistance;
    }

    public void setServerDistance(String serverDistance) {
        this.serverDistance = serverDistance;
    }

    private double distancePamra;

    public double getDistancePamra() {
        return distancePamra;
    }

    public void setDistancePamra(double distancePamra) {
        this.distancePamra = distancePamra;
    }

    private int lookingforState;

    public int getLookingforState() {
        return lookingforState;
    }

    public void setLookingforState(int lookingforState) {
        this.lookingforState = lookingforState;
    }


    private int affectionState;

    public int getAffectionState() {
        return affectionState;
    }

    public void setAffectionState(int affectionState) {
        this.affectionState = affectionState;
    }


    private String jobName;

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    private int utp;

    public int getUtp() {
        return utp;
    }

    public void setUtp(int utp) {
        this.utp = utp;
    }

    private int fansNum;

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    private int feedNum;

    public int getFeedNum() {
        return feedNum;
    }

    public void setFeedNum(int feedNum) {
        this.feedNum = feedNum;
    }

    private int followingNum;

    public int getFollowingNum() {
        return followingNum;
    }

    public void setFollowingNum(int followingNum) {
        this.followingNum = followingNum;
    }


    private String schoolName;

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    private String schoolBadge;

    public String getSchoolBadge() {
        return schoolBadge;
    }

    public void setSchoolBadge(String schoolBadge) {
        this.schoolBadge = schoolBadge;
    }

    /**
     * Defaults to an empty string, like pingYingSortName, sortKey and description, so their
     * getters return non-null until a caller sets null.
     */
    private String finalName = "";
    /**
     * The only field that equals and hashCode look at; it defaults to 0, so any two instances
     * whose uid was never set are equal.
     */
    private int uid;
    /**
     * Raw avatar value, not a full URL: getHeadPicUrlPath prefixes the small-image base to it, and
     * the other helpers pass it through ImageDisplayUtils.getOriginalUrl.
     */
    private String headPic = "";// 头像

    /**
     * True for status 1 or 0; with the default status of -1, a new instance is not a friend.
     */
    public boolean isFriend() {
        return status == 1 || status == 0;
    }

    /**
     * Stricter than isFriend: only status 1 counts, so status 0 passes isFriend but fails here.
     */
    public boolean isSureFriend() {
        return status == 1;
    }

    private String pingYingSortName = "";
    private String sortKey = "";

    private String description = "";

    /**
     * Starts at -1 as the unset value, as employment below does, while the other int codes start
     * at 0.
     */
    private int gender = -1;

    private int employment = -1;

    private boolean allowFeed = true;

    /**
     * The getter and setter share this Date instance with callers, so mutating a returned Date
     * changes this contact.
     */
    private Date birthDate;

    private long weiboUid;

    private String wToken;

    /**
     * Drops every Phone whose number is exactly the empty string; a null number is kept because
     * "".equals(null) is false. After a removal, i is stepped back so the element that shifted
     * into slot i is checked too: for numbers ["", "", "5"], i=0 removes the first, i returns to
     * 0, removes the second, then keeps "5". A null vector throws NullPointerException.
     */
    public static void removePhonePhoneNubmer(Vector<Phone> vector) {
        for (int i = 0; i < vector.size(); i++) {
            if ("".equals(vector.get(i).getNumber())) {
                vector.remove(i);
                // 删除后下一个元素移到当前位置，需要重新检查
                i--;
            }

        }
    }

    private int initialization = 0;
    /**
     * The default of -1 makes both isFriend and isSureFriend false until a status is set.
     */
    private int status = -1;

    private String telcode;

    private long friendId;

    private long miriliaId;

    private String city;

    private String backGround;

    private String address;

    private int educationState;

    private int dietaryState;

    private int smokeState;

    private int petState;

    private int religionState;

    private int pwdExists;

    /**
     * Starts as an empty ConcurrentHashMap; getOauthApiId hands out this live map, and
     * setOauthApiId can replace it, including with null.
     */
    private ConcurrentHashMap<Integer, Long> oauthApiId = new ConcurrentHashMap<Integer, Long>();

    /**
     * Filled at construction with the current time in whole seconds; integer division truncates,
     * so 12345 ms since the epoch gives 12.
     */
    private long registerTime = System.currentTimeMillis() / 1000;

    private String userId;

    /**
     * Newest first; addHeadPicToList inserts at index 0 and trims past 8 entries, but
     * setHeadPicList and the live list from getHeadPicList bypass that cap.
     */
    private ArrayList<String> headPicList = new ArrayList<String>();

    private int resource;

    private long viewCount;

    private double lat;

    private double lng;

    private long lastTm;

    private int honour;

    private int school;

    /**
     * Returns uid so it agrees with equals: equal contacts always share a hash code.
     */
    @Override
    public int hashCode() {
        return uid;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a plain Contact
     * even with the same uid. It then compares uid only; names, status and every other field are
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            final Contact other = (Contact) obj;
            if (uid == other.uid) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Applies the static getHeadPicUrlPath to this contact's headPic.
     */
    public String getHeadPicUrlPath() {

        return getHeadPicUrlPath(headPic);
    }

    /**
     * 得到原图地址，mp4 则返回对应的 .jpg 地址
     */
    public static String getHeadPicOriginal(String headPicUrlPath) {
        // Empty here means null or "" (TextUtils.isEmpty), which yields "" and an error log;
        // unlike getHeadPicUrlPath, the literal text null is treated as a real value. Any other
        // value goes through getOriginalUrl, and when its extension equals exactly mp4, .jpg is
        // appended, so clip.mp4 becomes getOriginalUrl(clip.mp4) followed by .jpg.
        if (!TextUtils.isEmpty(headPicUrlPath)) {
            String ext = FileNameUtils.getFileExtension(headPicUrlPath);
            // 如果是mp4
            if (ext != null && ext.equals("mp4")) {
                String newUrl = ImageDisplayUtils.getOriginalUrl(headPicUrlPath) + ".jpg";
                headPicUrlPath = newUrl;
            } else {
                headPicUrlPath = ImageDisplayUtils.getOriginalUrl(headPicUrlPath);
            }
        } else {
            headPicUrlPath = "";
            LogHelper.logError("free", "headPicUrlPath" + headPicUrlPath);
        }
        return headPicUrlPath;
    }

    /**
     * 得到头像URL地址
     */
    public static String getHeadPicUrlPath(String headPicUrlPath) {
        // Rejects null, "" and the literal string null, returning "" with a debug log. An mp4
        // value takes the same route as in getHeadPicOriginal, getOriginalUrl plus .jpg. Any other
        // value skips getOriginalUrl and is simply appended to getSmallBaseUrl(), so base B and
        // a.png give Ba.png with no separator added.
        if (headPicUrlPath != null && !"".equals(headPicUrlPath) && !"null".equals(headPicUrlPath)) {
            String ext = FileNameUtils.getFileExtension(headPicUrlPath);
            // 如果是mp4
            if (ext != null && ext.equals("mp4")) {
                String newUrl = ImageDisplayUtils.getOriginalUrl(headPicUrlPath) + ".jpg";
                headPicUrlPath = newUrl;
            } else {
                // 获取图片的地址
                headPicUrlPath = ImageDisplayUtils.getSmallBaseUrl() + headPicUrlPath;
            }
        } else {
            headPicUrlPath = "";
            LogHelper.logDebug("free", "headPicUrlPath" + headPicUrlPath);
        }
        return headPicUrlPath;
    }

    /**
     * Returns "" for a null or empty headPic, else getOriginalUrl(headPic); there is no mp4
     * branch, so a video avatar is not mapped to .jpg here, and the literal text null is not
     * filtered.
     */
    public String getBigHeadPicUrlPath() {
        String headPicUrlPath = "";
        if (headPic != null && !"".equals(headPic)) {
            headPicUrlPath = ImageDisplayUtils.getOriginalUrl(headPic);
        }
        return headPicUrlPath;
    }

    /**
     * Builds a fresh list on each call in headPicList order, skipping "" entries and passing the
     * rest through getOriginalUrl; when ValidationUtils.isEmpty reports the list empty, the result
     * is an empty list, not null.
     */
    public List<String> getBigHeadPicUrlPathList() {
        List<String> localList = new ArrayList<String>();
        if (!ValidationUtils.isEmpty(this.headPicList)) {
            for (String url : this.headPicList) {
                if (!"".equals(url)) {
                    url = ImageDisplayUtils.getOriginalUrl(url);
                    localList.add(url);
                }
            }
        }
        return localList;
    }

    /**
     * Ignores null and "". The first entry is appended; later ones go to index 0, and if the size
     * then exceeds 8, the entry at index 8, the oldest, is removed, so a list of 8 stays at 8.
     * Duplicates are not checked, so re-adding a URL stores it twice.
     */
    public void addHeadPicToList(String url) {
        if (url != null && !"".equals(url)) {
            if (ValidationUtils.isEmpty(this.headPicList)) {
                this.headPicList.add(url);
            } else {
                this.headPicList.add(0, url);
                if (8 < this.headPicList.size()) {
                    LogHelper.logDebug("free", "  CSConstants.MAX_AVATAR_SIZE < headPicList.size()   remove   ");
                    this.headPicList.remove(8);
                }
            }
        }
    }

    /**
     * Gives the same result as getBigHeadPicUrlPath after a debug log of the URL; getOriginalUrl
     * is called twice, once for the log and once for the return value.
     */
    public String getVideoHeadPath() {
        String headPicUrlPath = "";
        if (headPic != null && !"".equals(headPic)) {
            LogHelper.logDebug("free", "videoPicUrlPath  " + ImageDisplayUtils.getOriginalUrl(headPic));
            headPicUrlPath = ImageDisplayUtils.getOriginalUrl(headPic);
        }
        return headPicUrlPath;

    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getFinalName() {
        return finalName;
    }

    public void setFinalName(String finalName) {
        this.finalName = finalName;
    }

    public String getPingYingSortName() {
        return pingYingSortName;
    }

    public void setPingYingSortName(String pingYingSortName) {
        this.pingYingSortName = pingYingSortName;
    }

    public boolean isAllowFeed() {
        return allowFeed;
    }

    public void setAllowFeed(boolean allowFeed) {
        this.allowFeed = allowFeed;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getInitialization() {
        return initialization;
    }

    public void setInitialization(int initialization) {
        this.initialization = initialization;
    }

    /**
     * Replaces a null telcode with "" and stores it, so this getter never returns null, though the
     * setter can still store null until the next read.
     */
    public String getTelcode() {
        if(telcode == null){
            telcode = "";
        }
        return telcode;
    }

    public void setTelcode(String telcode) {
        this.telcode = telcode;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public ConcurrentHashMap<Integer, Long> getOauthApiId() {
        return oauthApiId;
    }

    public void setOauthApiId(ConcurrentHashMap<Integer, Long> oauthApiId) {
        this.oauthApiId = oauthApiId;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public long getMiriliaId() {
        return miriliaId;
    }

    public void setMiriliaId(long miriliaId) {
        this.miriliaId = miriliaId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getWeiboUid() {
        return weiboUid;
    }

    public void setWeiboUid(long weiboUid) {
        this.weiboUid = weiboUid;
    }

    public String getwToken() {
        return wToken;
    }

    public void setwToken(String wToken) {
        this.wToken = wToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the live list, not a copy, so edits by callers change this contact and skip the
     * 8-entry cap.
     */
    public ArrayList<String> getHeadPicList() {
        return headPicList;
    }

    public void setHeadPicList(ArrayList<String> headPicList) {
        this.headPicList = headPicList;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public int getEmployment() {
        return employment;
    }

    public void setEmployment(int employment) {
        this.employment = employment;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getLastTm() {
        return lastTm;
    }

    public void setLastTm(long lastTm) {
        this.lastTm = lastTm;
    }

    public int getHonour() {
        return honour;
    }

    public void setHonour(int honour) {
        this.honour = honour;
    }

    public int getSchool() {
        return school;
    }

    public void setSchool(int school) {
        this.school = school;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBackGround() {
        return backGround;
    }

    public void setBackGround(String backGround) {
        this.backGround = backGround;
    }

    public int getEducationState() {
        return educationState;
    }

    public void setEducationState(int educationState) {
        this.educationState = educationState;
    }

    public int getDietaryState() {
        return dietaryState;
    }

    public void setDietaryState(int dietaryState) {
        this.dietaryState = dietaryState;
    }

    public int getSmokeState() {
        return smokeState;
    }

    public void setSmokeState(int smokeState) {
        this.smokeState = smokeState;
    }

    public int getPetState() {
        return petState;
    }

    public void setPetState(int petState) {
        this.petState = petState;
    }

    public int getReligionState() {
        return religionState;
    }

    public void setReligionState(int religionState) {
        this.religionState = religionState;
    }

    private FacebookInfo facebookInfo;

    public int getPwdExists() {
        return pwdExists;
    }

    public void setPwdExists(int pwdExists) {
        this.pwdExists = pwdExists;
    }

    public FacebookInfo getFacebookInfo() {
        return facebookInfo;
    }

    public void setFacebookInfo(FacebookInfo facebookInfo) {
        this.facebookInfo = facebookInfo;
    }
}
