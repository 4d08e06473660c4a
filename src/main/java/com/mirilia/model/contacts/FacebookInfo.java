/*
 * Holds a user's Facebook profile extract (email, one work entry, one education entry and a list
 * of likes) and converts it to and from JSON in two shapes. parseFacebookWork, parseFacebookShool
 * and parseFacebookLikes each read one part of a nested shape: arrays under "work" and
 * "education", and a "likes" object wrapping a "data" array. None of them builds a FacebookInfo,
 * so callers assemble the result themselves. toJSONObject writes a flat shape with "work" and
 * "school" objects, a "likes" array and "email", and toFacebookInfo reads those same keys back.
 * The work, school and toFacebookInfo parsers and toJSONObject print exceptions instead of
 * throwing them.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;

public class FacebookInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Tag passed to LogHelper by the parsers below, taken from the class name so it follows a
	 * rename.
	 */
	private static final String TAG = FacebookInfo.class.getSimpleName();
	//用户facebook信箱
	private String email;
	//facebook work
	private Work work;
	//facebook school
	private School school;
	//喜欢信息
	private List<Like> LikeList = new ArrayList<Like>();
	
	/**
	 * One work entry. The nested-shape parser fills the id/name pairs and the dates; hide is set
	 * only by toFacebookInfo and otherwise stays 0.
	 */
	public static class Work  implements Serializable {
		private String employerId;
		private String employerName;
		private String locationId;
		private String locationName;
		private String positionId;
		private String positionName;
		private String startDate;
		private String endDate;
		private int hide;
		public String getEmployerId() {
			return employerId;
		}
		public void setEmployerId(String employerId) {
			this.employerId = employerId;
		}
		public String getEmployerName() {
			return employerName;
		}
		public void setEmployerName(String employerName) {
			this.employerName = employerName;
		}
		public String getLocationId() {
			return locationId;
		}
		public void setLocationId(String locationId) {
			this.locationId = locationId;
		}
		public String getLocationName() {
			return locationName;
		}
		public void setLocationName(String locationName) {
			this.locationName = locationName;
		}
		public String getPositionId() {
			return positionId;
		}
		public void setPositionId(String positionId) {
			this.positionId = positionId;
		}
		public String getPositionName() {
			return positionName;
		}
		public void setPositionName(String positionName) {
			this.positionName = positionName;
		}
		public String getStartDate() {
			return startDate;
		}
		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}
		public String getEndDate() {
			return endDate;
		}
		public void setEndDate(String endDate) {
			this.endDate = endDate;
		}
		public int getHide() {
			return hide;
		}
		public void setHide(int hide) {
			this.hide = hide;
		}
		
		
	}
	
	/**
	 * One education entry. hide is set only by toFacebookInfo, so it is 0 after
	 * parseFacebookShool. Separate from the top-level School class in this package, which has an
	 * int id and no year.
	 */
	public static class School  implements Serializable {
		private String id;
		private String name;
		private String type;
		private String year;
		private int hide;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getYear() {
			return year;
		}
		public void setYear(String year) {
			this.year = year;
		}
		public int getHide() {
			return hide;
		}
		public void setHide(int hide) {
			this.hide = hide;
		}
	}
	
	/**
	 * One liked item; both parsers copy id, name and created_time as strings without reformatting
	 * them.
	 */
	public static class Like  implements Serializable {
		private String id;
		private String name;
		private String createdTime;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getCreatedTime() {
			return createdTime;
		}
		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}
	}
	
	public FacebookInfo() {
		super();
	}
	
	/**
	 * Email is not a parameter and stays null until setEmail. The list is stored as given, not
	 * copied, so later changes by the caller show through getLikeList and toJSONObject.
	 */
	public FacebookInfo(Work work, School school,
			List<Like> likeList) {
		super();
		this.work = work;
		this.school = school;
		LikeList = likeList;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public Work getWork() {
		return work;
	}
	public void setWork(Work work) {
		this.work = work;
	}
	public School getSchool() {
		return school;
	}
	public void setSchool(School school) {
		this.school = school;
	}
	/**
	 * Returns the stored list itself, so adding to it changes this object.
	 */
	public List<Like> getLikeList() {
		return LikeList;
	}
	/**
	 * May be set to null; toJSONObject then leaves out the "likes" key instead of writing an empty
	 * array.
	 */
	public void setLikeList(List<Like> likeList) {
		LikeList = likeList;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * 从json中解析 work信息
	 * 
	 * @param jsonObj 相关节点的json对象
	 * @return work信息
	 */
	public static Work parseFacebookWork(JSONObject jsonObj) {
		LogHelper.logDebug(TAG, "parseFacebookWork()");
		// Null is returned only for a null argument. Any other input yields a Work, possibly with
		// every field unset.
		Work work = null;
		if (jsonObj == null) {
			return work;
		}
		// Created before the "work" check, so input without a "work" key, or with an empty or
		// non-array value, still returns an empty Work rather than null.
		work =new Work();
		if (jsonObj.has("work")) {
			JSONArray jsonArray;
			try {
			//work 数组
			jsonArray = jsonObj.optJSONArray("work");
			
			if (jsonArray != null && jsonArray.length() > 0) {
				// Only the first array entry is read and later entries are ignored. For
				// [{employer:{id:"1",name:"A"}},{...}] the result has employerId "1" and
				// employerName "A".
				JSONObject builderJson = jsonArray.getJSONObject(0);
				//employer
				if (builderJson.has("employer")) {
					JSONObject employerdJson = builderJson.optJSONObject("employer");
						// optString yields "" for a missing key, so an employer object without
						// "name" gives employerName "" rather than null.
						String employerId = employerdJson.optString("id");
						String employerName = employerdJson.optString("name");
						
						work.setEmployerId(employerId);
						work.setEmployerName(employerName);
						LogHelper.logInfo(TAG, "解析 work-employer employerId:"
								+ employerId +"; employerName:"
								+ employerName);

				}
				//location
				if (builderJson.has("location")) {
					JSONObject locationJson = builderJson.optJSONObject("location");
						String locationId = locationJson.optString("id");
						String locationName = locationJson.optString("name");
						
						work.setLocationId(locationId);
						work.setLocationName(locationName);
						
						LogHelper.logInfo(TAG, "解析 work-location locationId:"
								+ locationId +"locationName:"
								+ locationName);

				}
				//position
				if (builderJson.has("position")) {
					JSONObject positionJson = builderJson.optJSONObject("position");
						String positionId = positionJson.optString("id");
						String positionName = positionJson.optString("name");
						
						work.setPositionId(positionId);
						work.setPositionName(positionName);
						
						LogHelper.logInfo(TAG, "解析 work-position positionId:"
								+ positionId +"positionName:"
								+ positionName);
				}
				//start_date
				if (builderJson.has("start_date")) {
					// Dates are kept as the raw strings found in the JSON, with no parsing or
					// format check.
					String startDate = builderJson.optString("start_date");
					
					work.setStartDate(startDate);
					LogHelper.logInfo(TAG, "解析 work-start_date:"
							+ startDate);
				}
				//end_date
				if (builderJson.has("end_date")) {
					String endDate = builderJson.optString("end_date");
					
					work.setEndDate(endDate);
					LogHelper.logInfo(TAG, "解析 work-end_date:"
							+ endDate);
				}
			}
			} catch (Exception e) {
				// Any exception ends parsing here; the Work is still returned with whatever fields
				// were set before it.
				e.printStackTrace();
			}
		}
		return work;
	}

	/**
	 * 从json中解析 school信息
	 * 
	 * @param jsonObj 相关节点的json对象
	 * @return school信息
	 */
	public static School parseFacebookShool(JSONObject jsonObj) {
		LogHelper.logDebug(TAG, "parseFacebookShool()");
		School school = null;
		if (jsonObj == null) {
			return school;
		}
		// As in parseFacebookWork, a non-null argument always produces a School, which is empty
		// when "education" is missing or empty.
		school =new School();
		if (jsonObj.has("education")) {
			JSONArray jsonArray;
			try {
			//education 数组
			jsonArray = jsonObj.optJSONArray("education");
			
			if (jsonArray != null && jsonArray.length() > 0) {
				// Only the first education entry is used.
				JSONObject builderJson = jsonArray.getJSONObject(0);
				//school
				if (builderJson.has("school")) {
					JSONObject schoolJson = builderJson.optJSONObject("school");
						String schoolId = schoolJson.optString("id");
						String schoolName = schoolJson.optString("name");
						
						school.setId(schoolId);
						school.setName(schoolName);
						
						LogHelper.logInfo(TAG, "解析 education-school schoolId:"
								+ schoolId +"schoolName:"
								+ schoolName);

				}
				//year
				if (builderJson.has("year")) {
					// Unlike type, year is read as a nested object whose "name" string is stored,
					// so {"year":{"name":"X"}} gives year "X".
					String year = builderJson.optJSONObject("year").optString("name");
					
					school.setYear(year);
					LogHelper.logInfo(TAG, "解析 education-yeari year:"
							+ year);
				}
				//type
				if (builderJson.has("type")) {
					// type is a plain string on the entry itself.
					String type = builderJson.optString("type");
					
					school.setType(type);
					LogHelper.logInfo(TAG, "解析 education-type:"
							+ type);
				}
			}
			} catch (Exception e) {
				// The School is returned with whatever fields were set before the exception.
				e.printStackTrace();
			}
		}
		return school;
	}
	
	/**
	 * 从json中 likes
	 * 
	 * @param jsonObj 相关节点的json对象
	 * @return like列表
	 */
	public static ArrayList<Like> parseFacebookLikes(JSONObject jsonObj) {
		// Null input returns null, and so does input whose "likes" value is missing or not an
		// object; the result does not tell these two cases apart.
		ArrayList<Like> LikeList = null;
		if (jsonObj == null) {
			return LikeList;
		}
		LikeList = new ArrayList<Like>();
		//likes
		JSONObject likesJson = jsonObj.optJSONObject("likes");
		if (likesJson == null){
			return null;
		}
		if (likesJson != null) {
			//数组列表
			JSONArray jsonArray = likesJson.optJSONArray("data");
			// A "likes" object whose "data" array is missing or empty returns an empty list, not
			// null. For a data array of length 3, three Like objects are added in array order.
			if (jsonArray != null && jsonArray.length() > 0) {
				
				LogHelper.logInfo(TAG, "解析  likes - datas:"
						+ jsonArray.length());
				
				// This method has no try/catch, unlike the work and school parsers, so any
				// exception reaches the caller.
				for (int i = 0; i < jsonArray.length(); i++) {
					Like like = new Like();
					// Each element's id, name and created_time are copied, and missing keys become
					// "" through optString.
					JSONObject builderJson = jsonArray.optJSONObject(i);
					String id = builderJson.optString("id");
					String name =  builderJson.optString("name");
					String createdTime = builderJson.optString("created_time");
					
					like.setId(id);
					like.setName(name);
					like.setCreatedTime(createdTime);
					LikeList.add(like);
					
					LogHelper.logInfo(TAG, "解析 likes-like likeId:"
							+ id +";likeName:"+ name
							+ ";likeCreatedTime:"+createdTime);
				}
			}
		}
		return LikeList;
	}
	
	/**
	 * 转换json
	 * 
	 * @param jsonObj 
	 * @return FacebookInfo
	 */
	public static FacebookInfo toFacebookInfo(JSONObject jsonObj) {
		// Stays null for a null argument, or when an exception is thrown before the object is
		// built below.
		FacebookInfo facebookInfo = null;
		Work work = null;
		School school = null;
		// Starts as an empty list, so a result built from input without "likes" still has a
		// non-null list.
		List<Like> likeList = new ArrayList<Like>();
		if (jsonObj != null) {
			try {
			JSONObject workJson = null;
			// The flat keys read here are the ones toJSONObject writes.
			if (ProtocolParser.hasValue(jsonObj, "work")) {
				//work
				workJson = jsonObj.getJSONObject("work");
				
				// getJSONObject throws when "work" is not an object. The catch below handles it,
				// and the whole call then returns null.
				if (workJson != null) {
					work = new Work();
					if (ProtocolParser.hasValue(workJson, "employerId")) {
						work.setEmployerId(workJson.getString("employerId"));
					}
					if (ProtocolParser.hasValue(workJson, "employerName")) {
						work.setEmployerName(workJson.getString("employerName"));
					}
					if (ProtocolParser.hasValue(workJson, "locationId")) {
						work.setLocationId(workJson.getString("locationId"));
					}
					if (ProtocolParser.hasValue(workJson, "locationName")) {
						work.setLocationName(workJson.getString("locationName"));
					}
					if (ProtocolParser.hasValue(workJson, "positionId")) {
						work.setPositionId(workJson.getString("positionId"));
					}
					if (ProtocolParser.hasValue(workJson, "positionName")) {
						work.setPositionName(workJson.getString("positionName"));
					}
					if (ProtocolParser.hasValue(workJson, "start_date")) {
						work.setStartDate(workJson.getString("start_date"));
					}
					if (ProtocolParser.hasValue(workJson, "end_date")) {
						work.setEndDate(workJson.getString("end_date"));
					}
					// hide is read with getInt, so a value that cannot be read as an int throws
					// and the whole result is null.
					if (ProtocolParser.hasValue(workJson, "hide")) {
						work.setHide(workJson.getInt("hide"));
					}
					
				}
			}
			JSONObject SchoolJson = null;
			if (ProtocolParser.hasValue(jsonObj, "school")) {
				//school
				SchoolJson = jsonObj.getJSONObject("school");
				
				if (SchoolJson != null) {
					school = new School();
					if (ProtocolParser.hasValue(SchoolJson, "id")) {
						school.setId(SchoolJson.getString("id"));
					}
					if (ProtocolParser.hasValue(SchoolJson, "name")) {
						school.setName(SchoolJson.getString("name"));
					}
					if (ProtocolParser.hasValue(SchoolJson, "type")) {
						school.setType(SchoolJson.getString("type"));
					}
					// Here year is a plain string, unlike the nested {"name":...} object that
					// parseFacebookShool reads.
					if (ProtocolParser.hasValue(SchoolJson, "year")) {
						school.setYear(SchoolJson.getString("year"));
					}
					if (ProtocolParser.hasValue(SchoolJson, "hide")) {
						school.setHide(SchoolJson.getInt("hide"));
					}
				}
			}
			JSONArray likesJson = null;
			// In this flat shape "likes" is an array directly, not an object wrapping "data" as
			// parseFacebookLikes expects.
			if (ProtocolParser.hasValue(jsonObj, "likes")) {
				//likes
				likesJson = jsonObj.getJSONArray("likes");
				
				if (likesJson != null) {
					likeList = new ArrayList<Like>();
					Like like;
					for (int i = 0; i < likesJson.length(); i++) {
						// Each element is cast to JSONObject, so a non-object element throws
						// ClassCastException, which is caught below and makes the method return
						// null.
						JSONObject likeJson = (JSONObject) likesJson.opt(i);
						like = new Like();
						if (ProtocolParser.hasValue(likeJson, "id")) {
							like.setId(likeJson.getString("id"));
							
							
						}
						if (ProtocolParser.hasValue(likeJson, "name")) {
							like.setName(likeJson.getString("name"));
						}
						
						if (ProtocolParser.hasValue(likeJson, "created_time")) {
							like.setCreatedTime(likeJson.getString("created_time"));
						}
						// Each element adds a Like, even one that has none of the keys.
						likeList.add(like);
					}
					
				}
			}
			// Built only after work, school and likes have all been parsed. Email is set
			// afterwards, so an exception while reading it returns the object without an email.
			facebookInfo = new FacebookInfo(work, school, likeList);
			if (ProtocolParser.hasValue(jsonObj, "email")) {
				facebookInfo.setEmail(jsonObj.getString("email"));
			}
			

			} catch (Exception e) {
				// Exceptions are printed and not rethrown, so callers must handle a null result.
				e.printStackTrace();
			}
		}
		return facebookInfo;
	}
	
	public JSONObject toJSONObject() {
		// Holds the keys that toFacebookInfo reads back.
		JSONObject jsonObj = new JSONObject();
		try {
			//work
			if (work != null) {
				// All nine work fields are written, including hide as an int.
				JSONObject workJson = new JSONObject();
				workJson.put("employerId", work.getEmployerId());
				workJson.put("employerName", work.getEmployerName());
				workJson.put("locationId", work.getLocationId());
				workJson.put("locationName", work.getLocationName());
				workJson.put("positionId", work.getPositionId());
				workJson.put("positionName", work.getPositionName());
				workJson.put("start_date", work.getStartDate());
				workJson.put("end_date", work.getEndDate());
				workJson.put("hide", work.getHide());
				jsonObj.put("work", workJson);
			}
			if (school != null) {
			//school
			JSONObject schoolJson = new JSONObject();
			schoolJson.put("id", school.getId());
			schoolJson.put("name", school.getName());
			schoolJson.put("type", school.getType());
			schoolJson.put("year", school.getYear());
			schoolJson.put("hide", school.getHide());
			jsonObj.put("school", schoolJson);
			}
			//likes
			if (LikeList != null) {
				// An empty list yields an empty "likes" array, not a missing key.
				JSONArray likesJsonArray = new JSONArray();
				for (int i = 0; i < LikeList.size(); i++) {
					Like like = LikeList.get(i);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("id", like.getId());
					jsonObject.put("name", like.getName());
					jsonObject.put("created_time", like.getCreatedTime());
					likesJsonArray.put(jsonObject);
				}
				jsonObj.put("likes",likesJsonArray);
			}
		
			// email is always written, while work, school and likes are written only when
			// non-null.
			jsonObj.put("email", email);
		} catch (Exception e) {
			// A failure is printed and the partly filled object is returned.
			e.printStackTrace();
		}
		return jsonObj;
	}
}
