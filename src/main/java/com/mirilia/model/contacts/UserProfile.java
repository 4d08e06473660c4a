/*
 * A serializable profile record that puts scalar user fields (ids, counts, coordinates, text) next
 * to references to the nested detail objects declared below as static classes. Tag is the base of
 * TagDetail and Relationship, which add fields and inherit Tag's accessors. Honor, Award,
 * Education, School2, Location2, Language and Occupation stand alone and have only setters.
 * Accessors store and return fields directly, with no validation, copies or derived values. So a
 * nested object is shared with whoever passed it in, and a change made through either reference is
 * seen by both.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

/** 附近的人 / 用户资料 */
public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * userId, pushId and type have getters but no setters or constructor, so they stay 0 on a new
     * instance. Only Java deserialization of a stream that holds values changes them. Ids here are
     * int, so a long id must be cast to fit, and that cast drops bits above the int range.
     */
    private int userId;
    private int pushId;
    private int type;
    private int index;
    private int status;
    private int level;
    private String emailAddress;
    private String signatureText;
    private String cityName;
    /**
     * city is a double while cityName is text; the two are independent, and nothing here keeps
     * them in step.
     */
    private double city;
    /**
     * birthday is kept as unparsed text, so any format is stored as given.
     */
    private String birthday;
    /**
     * Both times are raw longs stored as given; no unit or time zone is applied here.
     */
    private long updateTime;
    private long lastLoginTime;
    private int sortOrder;
    /**
     * remarkText has only a getter while remark has both accessors; they are separate fields, and
     * setting one does not change the other.
     */
    private String remarkText;
    private String remark;
    /**
     * Latitude and longitude are stored without range checks, so values outside -90..90 or
     * -180..180 are kept as given; both default to 0.0.
     */
    private double latitude;
    private double longitude;
    private double balance;
    /**
     * score and distance have only setters, so values written here cannot be read back through
     * this class.
     */
    private double score;
    private double distance;
    private int visibility;
    /**
     * email and emailAddress are two independent fields, each with its own accessors; a value
     * written to one is not seen by a read of the other.
     */
    private String email;
    /**
     * friendCount, fansCount and followCount are independent ints; nothing here ties them to any
     * list size or keeps them non-negative.
     */
    private int friendCount;
    private int fansCount;
    private int followCount;
    /**
     * vipLevel and level are separate ints; setting one leaves the other unchanged.
     */
    private int vipLevel;
    private int age;
    /**
     * sex, marriage and affectionState have only setters, so this class offers no way to read them
     * back.
     */
    private int sex;
    private int marriage;
    private int affectionState;
    private int groupType;
    private String nickname;
    /**
     * This int is separate from the String signatureText and from TagDetail's String signature. It
     * has a getter but no setter, so it stays 0 on a new instance.
     */
    private int signature;
    /**
     * Nested objects are held by reference. A getter returns the same instance its setter
     * received, or null if none was set.
     */
    private FacebookInfo facebookInfo;
    private Tag tag;
    /**
     * Declared as TagDetail, so setTag accepts a TagDetail or Relationship as well, while this
     * field takes only a TagDetail.
     */
    private TagDetail tagDetail;
    private Relationship relationship;
    private Honor honor;
    private Award award;
    private Education education;
    /**
     * school and location refer to School2 and Location2 below. These fields, like honor, award,
     * education, language and occupation, have only setters here.
     */
    private School2 school;
    private Location2 location;
    private Language language;
    private Occupation occupation;

    public int getUserId() {
        return userId;
    }

    public int getPushId() {
        return pushId;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getSignatureText() {
        return signatureText;
    }

    public void setSignatureText(String signatureText) {
        this.signatureText = signatureText;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public double getCity() {
        return city;
    }

    public void setCity(double city) {
        this.city = city;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getRemarkText() {
        return remarkText;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public void setAffectionState(int affectionState) {
        this.affectionState = affectionState;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSignature() {
        return signature;
    }

    public FacebookInfo getFacebookInfo() {
        return facebookInfo;
    }

    public void setFacebookInfo(FacebookInfo facebookInfo) {
        this.facebookInfo = facebookInfo;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public TagDetail getTagDetail() {
        return tagDetail;
    }

    public void setTagDetail(TagDetail tagDetail) {
        this.tagDetail = tagDetail;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    public void setHonor(Honor honor) {
        this.honor = honor;
    }

    public void setAward(Award award) {
        this.award = award;
    }

    public void setEducation(Education education) {
        this.education = education;
    }

    public void setSchool(School2 school) {
        this.school = school;
    }

    public void setLocation(Location2 location) {
        this.location = location;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setOccupation(Occupation occupation) {
        this.occupation = occupation;
    }

    /**
     * Base class of TagDetail and Relationship. Its serialVersionUID of 1L covers Tag alone, and
     * each subclass's serialized form is checked against the subclass's own id.
     */
    public static class Tag implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * tagName, tagIcon and tagColor have getters only, so they read null on a new instance;
         * tagDesc and tagCode have setters as well.
         */
        private String tagName;
        private String tagDesc;
        private String tagCode;
        private String tagIcon;
        private String tagColor;
        /**
         * useCount and sortWeight are plain ints with no range check and default to 0.
         */
        private int useCount;
        private int sortWeight;
        /**
         * schoolId, schoolName and schoolShortName are separate fields; setting the id does not
         * fill or clear the names.
         */
        private int schoolId;
        private String schoolName;
        /** the school's short form (the badge column of the school table) */
        private String schoolShortName;
        /**
         * This occupation is a String, unrelated to the Occupation class below. It has a getter
         * but no setter in Tag, so it stays null on a new instance.
         */
        private String occupation;
        /**
         * jobText has only a setter, so Tag offers no way to read it back.
         */
        private String jobText;

        public String getTagName() {
            return tagName;
        }

        public String getTagDesc() {
            return tagDesc;
        }

        public void setTagDesc(String tagDesc) {
            this.tagDesc = tagDesc;
        }

        public String getTagCode() {
            return tagCode;
        }

        public void setTagCode(String tagCode) {
            this.tagCode = tagCode;
        }

        public String getTagIcon() {
            return tagIcon;
        }

        public String getTagColor() {
            return tagColor;
        }

        public int getUseCount() {
            return useCount;
        }

        public void setUseCount(int useCount) {
            this.useCount = useCount;
        }

        public int getSortWeight() {
            return sortWeight;
        }

        public void setSortWeight(int sortWeight) {
            this.sortWeight = sortWeight;
        }

        public int getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(int schoolId) {
            this.schoolId = schoolId;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public void setSchoolShortName(String schoolShortName) {
            this.schoolShortName = schoolShortName;
        }

        public String getOccupation() {
            return occupation;
        }

        public void setJobText(String jobText) {
            this.jobText = jobText;
        }
    }

    /**
     * Extends Tag without its own serialVersionUID, so Java serialization computes one from the
     * class structure, and any change to its members changes that id. Each instance also carries
     * every Tag field.
     */
    public static class TagDetail extends Tag {
        /**
         * infoIndex is the only field declared here that has a getter; every other field added by
         * this class is set-only.
         */
        private int infoIndex;
        private String sign;
        /**
         * This signature is a String, while UserProfile's signature is an int; the two are not
         * linked.
         */
        private String signature;
        private String lastFoots;
        /**
         * school and job are int codes kept next to the text fields schoolBadge and jobName.
         * Nothing here keeps codes and text consistent, and Tag's schoolId is a further, separate
         * field.
         */
        private int school;
        private int job;
        private String schoolBadge;
        private String jobName;

        public int getInfoIndex() {
            return infoIndex;
        }

        public void setInfoIndex(int infoIndex) {
            this.infoIndex = infoIndex;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setLastFoots(String lastFoots) {
            this.lastFoots = lastFoots;
        }

        public void setSchool(int school) {
            this.school = school;
        }

        public void setJob(int job) {
            this.job = job;
        }

        public void setSchoolBadge(String schoolBadge) {
            this.schoolBadge = schoolBadge;
        }

        public void setJobName(String jobName) {
            this.jobName = jobName;
        }
    }

    /**
     * Also extends Tag with no serialVersionUID of its own, so its stream id is computed from its
     * structure. Its own fields are set-only.
     */
    public static class Relationship extends Tag {
        private int relationType;
        private String fullName;
        /**
         * This nickname belongs to the Relationship instance and is separate from UserProfile's
         * nickname.
         */
        private String nickname;
        private String address;
        private String workplace;
        /**
         * priority and contactStatus are ints stored with no range check, defaulting to 0.
         */
        private int priority;
        private int contactStatus;

        public void setRelationType(int relationType) {
            this.relationType = relationType;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setWorkplace(String workplace) {
            this.workplace = workplace;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setContactStatus(int contactStatus) {
            this.contactStatus = contactStatus;
        }
    }

    /**
     * Standalone serializable record whose fields are only set here. honorYear is an int while
     * issueDate is unparsed text, so nothing keeps the two in agreement.
     */
    public static class Honor implements Serializable {
        private static final long serialVersionUID = 1L;

        private String honorName;
        private int honorLevel;
        private int honorYear;
        private String issuer;
        private String issueDate;

        public void setHonorName(String honorName) {
            this.honorName = honorName;
        }

        public void setHonorLevel(int honorLevel) {
            this.honorLevel = honorLevel;
        }

        public void setHonorYear(int honorYear) {
            this.honorYear = honorYear;
        }

        public void setIssuer(String issuer) {
            this.issuer = issuer;
        }

        public void setIssueDate(String issueDate) {
            this.issueDate = issueDate;
        }
    }

    /**
     * awardLevel is text here, unlike Honor's int honorLevel, and awardRank is an int with no
     * check.
     */
    public static class Award implements Serializable {
        private static final long serialVersionUID = 1L;

        private String awardName;
        private String awardLevel;
        private String awardDate;
        private int awardRank;

        public void setAwardName(String awardName) {
            this.awardName = awardName;
        }

        public void setAwardLevel(String awardLevel) {
            this.awardLevel = awardLevel;
        }

        public void setAwardDate(String awardDate) {
            this.awardDate = awardDate;
        }

        public void setAwardRank(int awardRank) {
            this.awardRank = awardRank;
        }
    }

    /**
     * graduateYear is an int and startDate a String; no order between them is checked.
     */
    public static class Education implements Serializable {
        private static final long serialVersionUID = 1L;

        private int educationLevel;
        private String college;
        private String degree;
        private int graduateYear;
        private String startDate;

        public void setEducationLevel(int educationLevel) {
            this.educationLevel = educationLevel;
        }

        public void setCollege(String college) {
            this.college = college;
        }

        public void setDegree(String degree) {
            this.degree = degree;
        }

        public void setGraduateYear(int graduateYear) {
            this.graduateYear = graduateYear;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }
    }

    /**
     * enrollYear is held as a String, unlike Education's int graduateYear, so any text is kept as
     * given.
     */
    public static class School2 implements Serializable {
        private static final long serialVersionUID = 1L;

        private int schoolType;
        private String schoolName;
        private String major;
        private String enrollYear;

        public void setSchoolType(int schoolType) {
            this.schoolType = schoolType;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public void setMajor(String major) {
            this.major = major;
        }

        public void setEnrollYear(String enrollYear) {
            this.enrollYear = enrollYear;
        }
    }

    /**
     * city here is text, separate from UserProfile's double city and String cityName; altitude is
     * a double with no unit applied.
     */
    public static class Location2 implements Serializable {
        private static final long serialVersionUID = 1L;

        private int locationType;
        private String province;
        private String city;
        private String district;
        private double altitude;

        public void setLocationType(int locationType) {
            this.locationType = locationType;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }
    }

    /**
     * proficiency is an int with no range check.
     */
    public static class Language implements Serializable {
        private static final long serialVersionUID = 1L;

        private String languageName;
        private int proficiency;

        public void setLanguageName(String languageName) {
            this.languageName = languageName;
        }

        public void setProficiency(int proficiency) {
            this.proficiency = proficiency;
        }
    }

    /**
     * type is this nested class's own field and is not linked to UserProfile's type; years is an
     * unchecked int.
     */
    public static class Occupation implements Serializable {
        private static final long serialVersionUID = 1L;

        private int type;
        private String company;
        private String position;
        private int years;

        public void setType(int type) {
            this.type = type;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setYears(int years) {
            this.years = years;
        }
    }
}
