package com.mirilia.webservice;

import android.text.TextUtils;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.UserProfile;
import com.mirilia.model.jsonentity.ContactBatchPage;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.views.custom_views.BirthDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static parsing of contact list responses into a ContactBatchPage; the class keeps no instance
 * state.
 */
public class ContactWebService {

    public static final String DES = "des";

    public static final String commentNum = "commentnum";

    /**
     * Parses a contact list response.
     *
     * @param jsonObject the response holding the contact list.
     * @return the page of contacts.
     */
    public static ContactBatchPage parseContacts(JSONObject jsonObject) {

        List<UserProfile> userProfileList = new ArrayList<>();
        ContactBatchPage page = new ContactBatchPage();
        // The list is attached to the page before it is filled. The loop below adds entries to
        // this same list object.
        page.setItems(userProfileList);
        try {
            // A missing or non-integer "Result" throws and is caught below. Only a zero result
            // sets the count. On any other result the count is not touched here.
            int result = jsonObject.getInt("Result");
            if (result == 0) {
                page.setCount(0);
                return page;
            }
            // With org.json, getJSONArray throws when "List" is absent or is not an array, rather
            // than returning null. That case goes to the catch below, and the page is returned
            // with no entries.
            JSONArray array = jsonObject.getJSONArray("List");
            if (array == null || array.length() == 0) {
                return page;
            }

            // Each array element becomes one new UserProfile. A key that ProtocolParser.hasValue
            // rejects leaves that field as UserProfile holds it by default.
            for (int i = 0; i < array.length(); i++) {
                UserProfile baseInfo = new UserProfile();
                JSONObject jsonObject1 = array.getJSONObject(i);
                if (ProtocolParser.hasValue(jsonObject1, "uid")) {
                    baseInfo.setLevel(jsonObject1.getInt("uid"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "name")) {
                    baseInfo.setSignatureText(jsonObject1.getString("name"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "headpic")) {
                    baseInfo.setCityName(jsonObject1.getString("headpic"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "type")) {
                    baseInfo.setGroupType(jsonObject1.getInt("type"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "birthday")) {
                    String birthString = jsonObject1.getString("birthday");
                    // An empty birthday string is skipped, so neither the age nor the stored time
                    // is set for that entry.
                    if (!TextUtils.isEmpty(birthString)) {
                        Date date = DateUtils.parseDate(birthString);
                        Calendar calendar = Calendar.getInstance();
                        // The year is read in the device's default time zone. If parseDate yields
                        // midnight of January 1 in UTC, a zone west of UTC reads the previous
                        // year, and the age shifts by one. Only the year feeds BirthDate; the full
                        // millisecond value is stored separately below.
                        calendar.setTimeInMillis(date.getTime());
                        int year = calendar.get(Calendar.YEAR);
                        baseInfo.setVisibility(new BirthDate(year).getAge());
                        baseInfo.setLastLoginTime(date.getTime());
                    }
                }
                if (ProtocolParser.hasValue(jsonObject1, "tm")) {
                    baseInfo.setUpdateTime(jsonObject1.getLong("tm"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "sex")) {
                    baseInfo.setSortOrder(jsonObject1.getInt("sex"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "lat")) {
                    baseInfo.setLatitude(jsonObject1.getDouble("lat"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "lng")) {
                    baseInfo.setLongitude(jsonObject1.getDouble("lng"));
                }
                // These fields arrive as strings and are parsed as integers. An empty string is
                // skipped, but any non-numeric text throws NumberFormatException and stops parsing
                // for the rest of the list.
                if (ProtocolParser.hasValue(jsonObject1, "pet") && !TextUtils.isEmpty(jsonObject1.getString("pet"))) {
                    baseInfo.setVipLevel(Integer.parseInt(jsonObject1.getString("pet")));
                }
                if (ProtocolParser.hasValue(jsonObject1, "eat") && !TextUtils.isEmpty(jsonObject1.getString("eat"))) {
                    baseInfo.setFansCount(Integer.parseInt(jsonObject1.getString("eat")));
                }
                if (ProtocolParser.hasValue(jsonObject1, "smoke") && !TextUtils.isEmpty(jsonObject1.getString("smoke"))) {
                    baseInfo.setFollowCount(Integer.valueOf(jsonObject1.getString("smoke")));
                }
                if (ProtocolParser.hasValue(jsonObject1, "religion") && !TextUtils.isEmpty(jsonObject1.getString("religion"))) {
                    baseInfo.setAge(Integer.valueOf(jsonObject1.getString("religion")));
                }
                if (ProtocolParser.hasValue(jsonObject1, "educ") && !TextUtils.isEmpty(jsonObject1.getString("educ"))) {
                    baseInfo.setFriendCount(Integer.valueOf(jsonObject1.getString("educ")));
                }
                if (ProtocolParser.hasValue(jsonObject1, "looking_for")) {
                    baseInfo.setSex(jsonObject1.getInt("looking_for"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "show_tm")) {
                    baseInfo.setEmail(jsonObject1.getString("show_tm"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "dis")) {
                    baseInfo.setBirthday(jsonObject1.getString("dis"));
                }
                // "dis_p" is parsed as a double. An empty value is skipped, but non-numeric text
                // throws and stops the rest of the list.
                if (ProtocolParser.hasValue(jsonObject1, "dis_p") && !StringUtils.isEmpty(jsonObject1.getString("dis_p"))) {
                    baseInfo.setBalance(Double.parseDouble(jsonObject1.getString("dis_p")));
                }
                if (ProtocolParser.hasValue(jsonObject1, "marriage")) {
                    baseInfo.setMarriage(jsonObject1.getInt("marriage"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "sign")) {
                    baseInfo.setNickname(jsonObject1.getString("sign"));
                }
                // "facebook_info" holds JSON encoded inside a string, so it is parsed a second
                // time. Text that is not a JSON object throws and stops the rest of the list.
                if (ProtocolParser.hasValue(jsonObject1, "facebook_info") && !StringUtils.isEmpty(jsonObject1.getString("facebook_info"))) {
                    baseInfo.setFacebookInfo(FacebookInfo.toFacebookInfo(new JSONObject(jsonObject1.getString("facebook_info"))));
                }

                if (ProtocolParser.hasValue(jsonObject1, "action_type")) {
                    baseInfo.setRemark(jsonObject1.getString("action_type"));
                }

                // Entries without an action type are added as they are
                if (baseInfo.getRemarkText() != null) {
                    // Switching on a null String throws NullPointerException, which the check
                    // above prevents. An action type that matches no case falls through with no
                    // index and no detail object set.
                    switch (baseInfo.getRemarkText()) {
                        // Each recognized action type gets its own index, from 0 through 9, with
                        // no two alike. The index is set even when "action" is missing. The detail
                        // object is attached only when "action" is present.
                        case "default":
                            baseInfo.setIndex(0);
                            UserProfile.Tag tag = new UserProfile.Tag();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                // getJSONObject throws if "action" is present but is not a JSON
                                // object, and that stops the rest of the list.
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "sign")) {
                                    tag.setTagDesc(object.getString("sign"));
                                }
                                if (ProtocolParser.hasValue(object, "lastfoots")) {
                                    tag.setTagCode(object.getString("lastfoots"));
                                }
                                if (ProtocolParser.hasValue(object, "job")) {
                                    tag.setSortWeight(object.getInt("job"));
                                }
                                if (ProtocolParser.hasValue(object, "school")) {
                                    tag.setUseCount(object.getInt("school"));
                                }
                                baseInfo.setTag(tag);
                            }
                            break;
                        case "share_book":
                            baseInfo.setIndex(7);
                            // Several action types read the same "fid", "pic" and "msg" keys. Each
                            // case maps them onto its own detail type, so a key means different
                            // fields depending on "action_type".
                            UserProfile.Location2 location = new UserProfile.Location2();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "fid")) {
                                    location.setLocationType(object.getInt("fid"));
                                }
                                if (ProtocolParser.hasValue(object, "bname")) {
                                    location.setProvince(object.getString("bname"));
                                }
                                if (ProtocolParser.hasValue(object, "pic")) {
                                    location.setCity(object.getString("pic"));
                                }
                                if (ProtocolParser.hasValue(object, "msg")) {
                                    location.setDistrict(object.getString("msg"));
                                }
                                if (ProtocolParser.hasValue(object, "star")) {
                                    location.setAltitude(object.getDouble("star"));
                                }
                                baseInfo.setLocation(location);
                            }
                            break;
                        case "sign_feed":
                            baseInfo.setIndex(6);
                            UserProfile.School2 school2 = new UserProfile.School2();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "fid")) {
                                    school2.setSchoolType(object.getInt("fid"));
                                }
                                if (ProtocolParser.hasValue(object, "pic")) {
                                    school2.setSchoolName(object.getString("pic"));
                                }
                                if (ProtocolParser.hasValue(object, "msg")) {
                                    school2.setMajor(object.getString("msg"));
                                }
                                if (ProtocolParser.hasValue(object, "address")) {
                                    school2.setEnrollYear(object.getString("address"));
                                }
                                baseInfo.setSchool(school2);
                            }
                            break;
                        case "share_music":
                            baseInfo.setIndex(9);
                            UserProfile.Occupation occupation = new UserProfile.Occupation();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "fid")) {
                                    occupation.setType(object.getInt("fid"));
                                }
                                if (ProtocolParser.hasValue(object, "sname")) {
                                    occupation.setCompany(object.getString("sname"));
                                }
                                if (ProtocolParser.hasValue(object, "msg")) {
                                    occupation.setPosition(object.getString("msg"));
                                }
                                if (ProtocolParser.hasValue(object, "innerid")) {
                                    occupation.setYears(object.getInt("innerid"));
                                }
                                baseInfo.setOccupation(occupation);
                            }
                            break;

                        case "share_movie":
                            baseInfo.setIndex(2);
                            UserProfile.Honor honor = new UserProfile.Honor();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "fid")) {
                                    honor.setHonorLevel(object.getInt("fid"));
                                }
                                if (ProtocolParser.hasValue(object, "name")) {
                                    honor.setHonorName(object.getString("name"));
                                }
                                if (ProtocolParser.hasValue(object, "pic")) {
                                    honor.setIssuer(object.getString("pic"));
                                }
                                if (ProtocolParser.hasValue(object, "msg")) {
                                    honor.setIssueDate(object.getString("msg"));
                                }
                                if (ProtocolParser.hasValue(object, "sharenum")) {
                                    honor.setHonorYear(object.getInt("sharenum"));
                                }
                                baseInfo.setHonor(honor);
                            }

                            break;
                        case "for_movie":
                            baseInfo.setIndex(3);
                            UserProfile.Award award = new UserProfile.Award();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "name")) {
                                    award.setAwardName(object.getString("name"));
                                }
                                if (ProtocolParser.hasValue(object, "pic")) {
                                    award.setAwardLevel(object.getString("pic"));
                                }
                                if (ProtocolParser.hasValue(object, "msg")) {
                                    award.setAwardDate(object.getString("msg"));
                                }
                                if (ProtocolParser.hasValue(object, "sharenum")) {
                                    award.setAwardRank(object.getInt("sharenum"));
                                }
                                baseInfo.setAward(award);
                            }
                            break;
                        case "share_feed":
                            baseInfo.setIndex(4);
                            UserProfile.Relationship relationship = new UserProfile.Relationship();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "fid")) {
                                    relationship.setRelationType(object.getInt("fid"));
                                }
                                if (ProtocolParser.hasValue(object, "pic")) {
                                    relationship.setFullName(object.getString("pic"));
                                }
                                if (ProtocolParser.hasValue(object, "msg")) {
                                    relationship.setAddress(object.getString("msg"));
                                }
                                if (ProtocolParser.hasValue(object, "sign")) {
                                    relationship.setWorkplace(object.getString("sign"));
                                }
                                if (ProtocolParser.hasValue(object, "lastfoots")) {
                                    relationship.setNickname(object.getString("lastfoots"));
                                }
                                if (ProtocolParser.hasValue(object, "job")) {
                                    relationship.setPriority(object.getInt("job"));
                                }
                                if (ProtocolParser.hasValue(object, "school")) {
                                    relationship.setContactStatus(object.getInt("school"));
                                }
                                baseInfo.setRelationship(relationship);
                            }
                            break;
                        case "change_head":
                            baseInfo.setIndex(1);
                            UserProfile.TagDetail tagDetail = new UserProfile.TagDetail();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "sign")) {
                                    tagDetail.setSignature(object.getString("sign"));
                                }
                                if (ProtocolParser.hasValue(object, "lastfoots")) {
                                    tagDetail.setLastFoots(object.getString("lastfoots"));
                                }
                                if (ProtocolParser.hasValue(object, "job")) {
                                    tagDetail.setJob(object.getInt("job"));
                                }
                                if (ProtocolParser.hasValue(object, "school")) {
                                    tagDetail.setSchoolId(object.getInt("school"));
                                }
                                baseInfo.setTagDetail(tagDetail);
                            }
                            break;
                        case "comment_feed":
                            baseInfo.setIndex(5);
                            UserProfile.Education education = new UserProfile.Education();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "fid")) {
                                    education.setEducationLevel(object.getInt("fid"));
                                }
                                if (ProtocolParser.hasValue(object, "pic")) {
                                    education.setCollege(object.getString("pic"));
                                }
                                if (ProtocolParser.hasValue(object, "msg")) {
                                    education.setDegree(object.getString("msg"));
                                }
                                if (ProtocolParser.hasValue(object, "uid")) {
                                    education.setGraduateYear(object.getInt("uid"));
                                }
                                if (ProtocolParser.hasValue(object, "uname")) {
                                    education.setStartDate(object.getString("uname"));
                                }
                                if (ProtocolParser.hasValue(object, "headpic")) {
                                    education.setGraduateYear(object.getInt("headpic"));
                                }
                                baseInfo.setEducation(education);
                            }
                            break;
                        case "listen_music":
                            baseInfo.setIndex(8);
                            UserProfile.Language language = new UserProfile.Language();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
                                JSONObject object = jsonObject1.getJSONObject("action");
                                if (ProtocolParser.hasValue(object, "sname")) {
                                    language.setLanguageName(object.getString("sname"));
                                }
                                if (ProtocolParser.hasValue(object, "innerid")) {
                                    language.setProficiency(object.getInt("innerid"));
                                }
                                baseInfo.setLanguage(language);
                            }
                            break;

                    }
                }
                // Every element is added in array order, whatever its action type. The list
                // therefore holds one profile per array element, up to the first failure.
                userProfileList.add(baseInfo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return page;
    }

}
