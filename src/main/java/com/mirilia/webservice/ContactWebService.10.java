package com.mirilia.webservice;

import android.text.TextUtils;
import com.mirilia.api.HttpClient2;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.UserProfile;
import com.mirilia.model.jsonentity.PushFeedDetail;
import com.mirilia.model.jsonentity.ContactBatchPage;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.custom_views.BirthDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsing and requests for contact-list replies. The String constants are JSON keys, and STAR is
 * read in the share_book case.
 */
public class ContactWebService {

	public static final String DES = "des";
	public static final String LOCATION = "Location";
	public static final String MY_STAR = "mystar";
	public static final String STAR = "star";
	public static final String PRAISE_NUM = "praisenum";

	// 解析附近的用户列表
	public static ContactBatchPage parseAroundUsers(JSONObject reslut) {
		List<UserProfile> items = new ArrayList<UserProfile>();
		ContactBatchPage contactBatchPage = new ContactBatchPage();
		// The list is attached before parsing, so the returned page always has a non-null item
		// list. It is empty when result is 0, when data is empty, or when the first entry fails.
		contactBatchPage.setItems(items);
		try {
			JSONArray getAroundUserJsonArray = null;
			int result = reslut.getInt("result");
			// Zero means there are no users, so the count is set to 0 and the item list stays
			// empty. For any other value the count is left unset.
			if (result == 0) {
				contactBatchPage.setCount(0);
			} else {
				if (ProtocolParser.hasValue(reslut, "code")) {
					String label = reslut.getString("code");// 返回语句
					contactBatchPage.setLabel(label);
				}
				// getJSONArray throws when "data" is missing, and the outer catch then returns the
				// empty page.
				getAroundUserJsonArray = reslut.getJSONArray("data");
				if (getAroundUserJsonArray == null
						|| getAroundUserJsonArray.length() == 0) {
					return contactBatchPage;
				}

				LogHelper.logInfo("length", "getAroundUserJsonArray.length()="
						+ getAroundUserJsonArray.length());
				for (int aroundIndex = 0; aroundIndex < getAroundUserJsonArray
						.length(); aroundIndex++) {
					UserProfile userProfile = new UserProfile();
					JSONObject aroundUsers_obj = getAroundUserJsonArray
							.getJSONObject(aroundIndex);
					LogHelper.logInfo("length", "aroundUsers_obj=--"
							+ aroundIndex + " -- " + aroundUsers_obj.toString());
					// Every field is optional. A key that fails ProtocolParser.hasValue leaves
					// that profile field at its default.
					if (ProtocolParser.hasValue(aroundUsers_obj, "uid")) {
						userProfile.setLevel(aroundUsers_obj.getInt("uid"));
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "name")) {
						userProfile.setSignatureText(aroundUsers_obj
								.getString("name"));
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "headpic")) {
						userProfile.setCityName(aroundUsers_obj
								.getString("headpic"));
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "birthday")) {
						Date date = DateUtils.parseDate(aroundUsers_obj
								.getString("birthday"));
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(date.getTime());
						int year = cal.get(Calendar.YEAR);
						// Age is built from the year alone, so month and day make no difference.
						// Birthdays of 1990-01-01 and 1990-12-31 both give BirthDate(1990).
						BirthDate birthDate = new BirthDate(year);
						// 年龄
						userProfile.setVisibility(birthDate.getAge());
						// Stores the parsed birthday as epoch milliseconds.
						userProfile.setLastLoginTime(date.getTime());
					}


					if (ProtocolParser.hasValue(aroundUsers_obj, "tm")) {
						userProfile.setUpdateTime(aroundUsers_obj.getLong("tm"));
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "sex")) {
						userProfile.setSortOrder(aroundUsers_obj.getInt("sex"));
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "lat")) {
						userProfile.setLatitude(aroundUsers_obj
								.getDouble("lat"));
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "lng")) {
						userProfile.setLongitude(aroundUsers_obj
								.getDouble("lng"));
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "pet")) {
						// An empty string is skipped because Integer.parseInt("") throws
						// NumberFormatException, which the outer catch turns into the end of
						// parsing, so this user and all later ones would be dropped. Non-numeric
						// text still throws the same way.
						if (!TextUtils.isEmpty(aroundUsers_obj.getString("pet"))) {
							userProfile.setVipLevel(Integer
									.parseInt(aroundUsers_obj.getString("pet")));
						}
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "eat")) {
						if (!TextUtils.isEmpty(aroundUsers_obj.getString("eat"))) {
							userProfile.setFansCount(Integer
									.parseInt(aroundUsers_obj.getString("eat")));
						}
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "smoke")) {
						if (!TextUtils.isEmpty(aroundUsers_obj.getString("smoke"))) {
							userProfile.setFollowCount(Integer
									.valueOf(aroundUsers_obj.getString("smoke")));
						}
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "religion")) {
						if (!TextUtils.isEmpty(aroundUsers_obj.getString("religion"))) {
							userProfile.setAge(Integer
									.valueOf(aroundUsers_obj.getString("religion")));
						}
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "educ")) {
						if (!TextUtils.isEmpty(aroundUsers_obj.getString("educ"))) {
							userProfile.setFriendCount(Integer
									.valueOf(aroundUsers_obj.getString("educ")));
						}
					}
					if (ProtocolParser.hasValue(aroundUsers_obj, "looking_for")) {
						userProfile.setSex(aroundUsers_obj
								.getInt("looking_for"));
					}

					if (ProtocolParser.hasValue(aroundUsers_obj, "show_tm")) {
						userProfile
								.setEmail(aroundUsers_obj.getString("show_tm"));
					}

					if (ProtocolParser.hasValue(aroundUsers_obj, "dis")) {
						userProfile.setBirthday(aroundUsers_obj
								.getString("dis"));
					}

					if (ProtocolParser.hasValue(aroundUsers_obj, "dis_p")) {
						// Same empty-string guard as the integer fields, since
						// Double.parseDouble("") would throw and end parsing.
						if (!StringUtils.isEmpty((CharSequence) aroundUsers_obj.getString("dis_p"))) {
							userProfile.setBalance(
									Double.parseDouble(aroundUsers_obj.getString("dis_p")));
						}
					}
					//marriage
					if (ProtocolParser.hasValue(aroundUsers_obj, "marriage")) {
						userProfile.setMarriage(aroundUsers_obj.getInt("marriage"));
					}

					//sign
					if (ProtocolParser.hasValue(aroundUsers_obj, "sign")) {
						userProfile.setNickname(aroundUsers_obj.getString("sign"));
					}

					//facebook_info
					if (ProtocolParser.hasValue(aroundUsers_obj, "facebook_info")) {
						// The value is JSON text inside a string and is parsed into its own
						// object. Malformed text throws and ends parsing, like a bad number does.
						if (!StringUtils.isEmpty((CharSequence) aroundUsers_obj.getString("facebook_info"))) {
							userProfile.setFacebookInfo(FacebookInfo.toFacebookInfo(
									new JSONObject(aroundUsers_obj.getString("facebook_info"))));
						}
					}
					// 用户行为
					if (ProtocolParser.hasValue(aroundUsers_obj, "action_type")) {
						userProfile.setRemark(aroundUsers_obj
								.getString("action_type"));
					}

					JSONObject action_obj = null;
					// A switch on a String throws NullPointerException when the value is null, so
					// a null remark text ends parsing here and drops this and every later user.
					switch (userProfile.getRemarkText()) {
					// Each action type sets a fixed index, 0 to 9 in case order. An unknown type
					// keeps the default index and carries no action detail, but the user is still
					// listed.
					case "default":
						userProfile.setIndex(0);
						UserProfile.Tag tag = new UserProfile.Tag();

						// The detail object is attached only when "action" is present. Without it
						// the profile has no detail for this type.
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "sign")) {
								tag.setTagDesc(action_obj.getString("sign"));
							}
							if (ProtocolParser.hasValue(action_obj, "lastfoots")) {
								tag.setTagCode(action_obj
										.getString("lastfoots"));
							}
							if (ProtocolParser.hasValue(action_obj, "job")) {
								tag.setSortWeight(action_obj.getInt("job"));
							}
							if (ProtocolParser.hasValue(action_obj, "school")) {
								tag.setUseCount(action_obj.getInt("school"));
							}

							userProfile.setTag(tag);
						}
						break;
					case "change_head":
						userProfile.setIndex(1);
						UserProfile.TagDetail userTagDetail = new UserProfile.TagDetail();
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "sign")) {
								userTagDetail.setSign(action_obj.getString("sign"));
							}
							if (ProtocolParser.hasValue(action_obj, "lastfoots")) {
								userTagDetail.setLastFoots(action_obj
										.getString("lastfoots"));
							}
							if (ProtocolParser.hasValue(action_obj, "job")) {
								userTagDetail.setJob(action_obj.getInt("job"));
							}
							if (ProtocolParser.hasValue(action_obj, "school")) {
								userTagDetail
										.setSchool(action_obj.getInt("school"));
							}
                            userProfile.setTagDetail(userTagDetail);
						}
						break;
					case "share_movie":
						userProfile.setIndex(2);
						UserProfile.Honor userHonor = new UserProfile.Honor();
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "fid")) {
								userHonor
										.setHonorLevel(action_obj.getInt("fid"));
							}
							if (ProtocolParser.hasValue(action_obj, "name")) {
								userHonor
										.setHonorName(action_obj.getString("name"));
							}
							if (ProtocolParser.hasValue(action_obj, "pic")) {
								userHonor.setIssuer(action_obj.getString("pic"));
							}
							if (ProtocolParser.hasValue(action_obj, "msg")) {
								userHonor
										.setIssueDate(action_obj.getString("msg"));
							}
							if (ProtocolParser.hasValue(action_obj, "sharenum")) {
								userHonor
										.setHonorYear(action_obj.getInt("sharenum"));
							}

							userProfile.setHonor(userHonor);
						}
						break;
					case "for_movie":
						userProfile.setIndex(3);
						UserProfile.Award userAward = new UserProfile.Award();
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "name")) {
								userAward.setAwardName(action_obj
										.getString("name"));
							}
							if (ProtocolParser.hasValue(action_obj, "pic")) {
								userAward.setAwardLevel(action_obj
										.getString("pic"));
							}
							if (ProtocolParser.hasValue(action_obj, "msg")) {
								userAward
										.setAwardDate(action_obj.getString("msg"));
							}
							if (ProtocolParser.hasValue(action_obj, "sharenum")) {
								userAward
										.setAwardRank(action_obj.getInt("sharenum"));
							}

							userProfile.setAward(userAward);
						}
						break;
					case "share_feed":
						userProfile.setIndex(4);
						UserProfile.Relationship userRelationShip = new UserProfile.Relationship();
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "fid")) {
								userRelationShip.setRelationType(action_obj
										.getInt("fid"));
							}
							if (ProtocolParser.hasValue(action_obj, "pic")) {
								userRelationShip.setFullName(action_obj
										.getString("pic"));
							}
							if (ProtocolParser.hasValue(action_obj, "msg")) {
								userRelationShip.setAddress(action_obj
										.getString("msg"));
							}
							if (ProtocolParser.hasValue(action_obj, "sign")) {
								userRelationShip.setWorkplace(action_obj
										.getString("sign"));
							}
							if (ProtocolParser.hasValue(action_obj, "lastfoots")) {
								userRelationShip.setNickname(action_obj
										.getString("lastfoots"));
							}
							if (ProtocolParser.hasValue(action_obj, "job")) {
								userRelationShip.setPriority(action_obj
										.getInt("job"));
							}
							if (ProtocolParser.hasValue(action_obj, "school")) {
								userRelationShip
										.setContactStatus(action_obj.getInt("school"));
							}

							userProfile.setRelationship(userRelationShip);
						}
						break;
					case "comment_feed":
						userProfile.setIndex(5);
						LogHelper.logInfo("length", "comment_feed");
						UserProfile.Education education = new UserProfile.Education();
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "fid")) {
								education.setEducationLevel(action_obj
										.getInt("fid"));
							}
							if (ProtocolParser.hasValue(action_obj, "pic")) {
								education.setCollege(action_obj.getString("pic"));
							}
							if (ProtocolParser.hasValue(action_obj, "msg")) {
								education.setDegree(action_obj.getString("msg"));
							}
							if (ProtocolParser.hasValue(action_obj, "uid")) {
								education.setGraduateYear(action_obj
										.getInt("uid"));
							}
							if (ProtocolParser.hasValue(action_obj, "uname")) {
								education.setStartDate(action_obj
										.getString("uname"));
							}
							if (ProtocolParser.hasValue(action_obj, "headpic")) {
								education.setGraduateYear(action_obj
										.getInt("headpic"));
							}
							userProfile.setEducation(education);
						}
						break;
					case "sign_feed":
						userProfile.setIndex(6);
						LogHelper.logInfo("length", "sign_feed");
						UserProfile.School2 schoolInfo2 = new UserProfile.School2();
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "fid")) {
								schoolInfo2
										.setSchoolType(action_obj.getInt("fid"));
							}
							if (ProtocolParser.hasValue(action_obj, "pic")) {
								schoolInfo2.setSchoolName(action_obj
										.getString("pic"));
							}
							if (ProtocolParser.hasValue(action_obj, "msg")) {
								schoolInfo2.setMajor(action_obj.getString("msg"));
							}
							if (ProtocolParser.hasValue(action_obj, "address")) {
								schoolInfo2.setEnrollYear(action_obj
										.getString("address"));
							}
							userProfile.setSchool(schoolInfo2);
						}
						break;
					case "share_book":
						userProfile.setIndex(7);
						UserProfile.Location2 location2 = new UserProfile.Location2();
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "fid")) {
								location2.setLocationType(action_obj
										.getInt("fid"));
							}
							if (ProtocolParser.hasValue(action_obj, "bname")) {
								location2
										.setProvince(action_obj.getString("bname"));
							}
							if (ProtocolParser.hasValue(action_obj, "pic")) {
								location2.setCity(action_obj.getString("pic"));
							}
							if (ProtocolParser.hasValue(action_obj, "msg")) {
								location2
										.setDistrict(action_obj.getString("msg"));
							}
							// The key here is the STAR constant, "star", and it is read as a
							// double.
							if (ProtocolParser.hasValue(action_obj, STAR)) {
								location2.setAltitude(action_obj
										.getDouble(STAR));
							}

							userProfile.setLocation(location2);
						}
						break;
					case "listen_music":
						userProfile.setIndex(8);
						UserProfile.Language language = new UserProfile.Language();
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "sname")) {
								language.setLanguageName(action_obj
										.getString("sname"));
							}
							if (ProtocolParser
									.hasValue(action_obj, "innerid")) {
								language.setProficiency(action_obj
										.getInt("innerid"));
							}

							userProfile.setLanguage(language);
						}
						break;
					case "share_music":
						userProfile.setIndex(9);
						UserProfile.Occupation occ = new UserProfile.Occupation();
						if (ProtocolParser.hasValue(aroundUsers_obj, "action")) {
							action_obj = aroundUsers_obj
									.getJSONObject("action");
							if (ProtocolParser.hasValue(action_obj, "fid")) {
								occ.setType(action_obj.getInt("fid"));
							}
							if (ProtocolParser.hasValue(action_obj, "sname")) {
								occ.setCompany(action_obj.getString("sname"));
							}
							if (ProtocolParser.hasValue(action_obj, "msg")) {
								occ.setPosition(action_obj.getString("msg"));
							}
							if (ProtocolParser.hasValue(action_obj, "innerid")) {
								occ.setYears(action_obj.getInt("innerid"));
							}

							userProfile.setOccupation(occ);
						}
						break;
					default:
						break;
					}
					// A user is added only after all of its fields and its action have parsed
					// without throwing.
					items.add(userProfile);
				}

			}
		} catch (Exception e) {
			// Any exception stops the loop but still returns the page, holding only the users
			// added before the failure. Callers cannot tell a partial list from a complete one.
			e.printStackTrace();
		}
		return contactBatchPage;
	}

	/**
	 * Builds a history request from zkey and happyPlace, posts it, and fills a PushFeedDetail from
	 * the reply's Command object.
	 */
	public static PushFeedDetail fetchCommand(int zkey, String happyPlace) {
		// Any failure in the request, a missing "Command" object, or a failing history reader
		// returns null, never a half-filled detail.
		PushFeedDetail detail = null;
		try {
			detail = new PushFeedDetail();
			String requestJson = JsonCommandBuilder.buildHistoryRequest(
					zkey, happyPlace);
			// Posts to the server URL that DomainCache holds at call time.
			JSONObject reslut = HttpClient2.post(DomainCache.getInstance().getServerUrl()
					.toString(), requestJson);
			// Server time is synced before the Command object is read, so the clock update happens
			// even when the rest of the reply fails to parse.
			JsonCommandBuilder.syncServerTime(reslut);
			// 命令返回详情
			JSONObject getContactJsonArray = reslut
					.getJSONObject("Command");
			detail.setDetail(getMusicHistory(getContactJsonArray, false));// 详情
			detail.setSummary(getMovieHistory(getContactJsonArray, false));// 简介
			detail.setStatus(getBookHistory(getContactJsonArray, false));// 状态
		} catch (Exception ex) {
			ex.printStackTrace();
			detail = null;
		}
		return detail;
	}

}
