package com.mirilia.webservice;
import android.text.TextUtils;
import android.util.Base64;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.Name;
import com.mirilia.model.contacts.ContactCard;
import com.mirilia.net.HttpClient2;
import com.mirilia.provider.MessageConfig;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.common.util.ByteArrayTransformer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactWebService {

	public static final String FID = "fid";
	public static final String praiseNum = "praisenum";
	public static final String commentNum = "commentnum";
	public static final String STAR = "star";
	public static final String DES = "des";

	/**
	 * Builds one Contact per element of the array. A field is set only when
	 * ProtocolParser.hasValue reports its key, so absent keys keep Contact's defaults. An
	 * exception in any element propagates and the whole list is lost.
	 */
	public static List<Contact> parseContacts(JSONArray jsonArray) throws Exception {
		List<Contact> list = null;
		// A null or empty array yields null, not an empty list, so callers must check for null.
		if (jsonArray == null || jsonArray.length() == 0) {
			return list;
		}
		
		list = new ArrayList<Contact>();
		for (int i = 0; i < jsonArray.length(); i++) 
		{			
			Contact contact = new Contact();
			// Each element must be a JSON object; anything else, including JSON null, throws
			// ClassCastException on this cast.
			JSONObject json = (JSONObject) jsonArray.opt(i);
	
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FriendId")) {
				// FriendId and XPid are read with getLong because org.json's getInt truncates
				// values outside the int range.
				contact.setFriendId(json.getLong("FriendId"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Fuid")) {
				contact.setUid(json.getInt("Fuid"));
			}
			
			// userId
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FuserId")) {
				// FuserId is Base64 text. The decoded bytes pass through ByteArrayTransformer
				// before becoming the user id, and new String uses the platform default charset.
				contact.setUserId(new String(ByteArrayTransformer.transform(Base64
						.decode(json.getString("FuserId"),
								Base64.DEFAULT))));
				
			}
			
			// status
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Status")) {
				contact.setStatus(json.getInt("Status"));
			}
			
			//telcode
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "TelCode")) {
				contact.setTelcode(json.getString("TelCode"));
			}
			
			//headpic
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "HeadPic")) {
				contact.setHeadPic(json.getString("HeadPic"));
			}
			

			
			Name name = new Name();
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FirstName1")) {
				name.setFirstName(json.getString("FirstName1"));
			}
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "LastName1")) {
				name.setLastName(json.getString("LastName1"));
			}
			if ("".equals(name)) {
				contact.setFinalName(contact.getUserId());
			} else {
				contact.setFinalName(name.toString());
			}
			
			//head background
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "HBackGround")) {
				contact.setBackGround(json.getString("HBackGround"));
			}
			
			// birthdate
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Birthday")) {
				String birthDate = json.getString("Birthday");
				// An empty Birthday string is skipped rather than parsed; any other value goes to
				// DateUtils.parseDate, and an exception from it ends the whole parse.
				if (birthDate != null && !"".equals(birthDate)) {
					contact.setBirthDate(DateUtils.parseDate(birthDate));
				}
			}				
			
			// employment
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Sex")) {
				contact.setEmployment(json.getInt("Sex"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Sex")) {
				contact.setGender(json.getInt("Sex"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Sign")) {
				contact.setDescription(json.getString("Sign"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "VNum")) {
				contact.setViewCount(json.getLong("VNum"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "XPid")) {
				contact.setMiriliaId(json.getLong("XPid"));
			}
		
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "RegisterTime")) {
				// The register time is stored as the long from getTime() on the parsed value, so
				// the string must be in the format DateUtils.parseDateTime accepts.
				contact.setRegisterTime(DateUtils.parseDateTime(json.getString("RegisterTime")).getTime());
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Marriage")) {
				contact.setAffectionState(json.getInt("Marriage"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Pet")) {
				contact.setPetState(json.getInt("Pet"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Eat")) {
				contact.setDietaryState(json.getInt("Eat"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Smoke")) {
				contact.setSmokeState(json.getInt("Smoke"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Religion")) {
				contact.setReligionState(json.getInt("Religion"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Educ")) {
				contact.setEducationState(json.getInt("Educ"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "LookingFor")) {
				contact.setLookingforState(json.getInt("LookingFor"));
			}
			
		    if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "UTP")) {
				contact.setUtp(json.getInt("UTP"));
			}
		    
			list.add(contact);
			
		}
		return list;
	}
	
	/**
	 * Builds Contacts from a fans array. Unlike parseContacts, the uid comes from "FansUid", no
	 * FriendId is read, and the allow-feed permission is added. Returns null for a null or empty
	 * array.
	 */
	public static List<Contact> parseFansContacts(JSONArray jsonArray) throws Exception {
		List<Contact> list = null;
		if (jsonArray == null || jsonArray.length() == 0) {
			return list;
		}
		
		list = new ArrayList<Contact>();
		for (int i = 0; i < jsonArray.length(); i++) 
		{			
			Contact contact = new Contact();
			JSONObject json = (JSONObject) jsonArray.opt(i);
			// Every raw element is logged at info level, including user id and names.
			LogHelper.logInfo("fans",json.toString());
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FansUid")) {
				contact.setUid(json.getInt("FansUid"));
			}
			
			// userId
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FuserId")) {
				contact.setUserId(new String(ByteArrayTransformer.transform(Base64
						.decode(json.getString("FuserId"),
								Base64.DEFAULT))));
			}
			
			// status
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Status")) {
				contact.setStatus(json.getInt("Status"));
			}
			
			//telcode
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "TelCode")) {
				contact.setTelcode(json.getString("TelCode"));
			}
			
			//headpic
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "HeadPic")) {
				contact.setHeadPic(json.getString("HeadPic"));
			}
			
			//permission
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "ToAllowMyFeed")) {
				// getBoolean accepts true or false, or those words as strings in any case; any
				// other value throws JSONException.
				contact.setAllowFeed(json.getBoolean("ToAllowMyFeed"));
			}
			
			
			Name name = new Name();
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FirstName1")) {
				name.setFirstName(json.getString("FirstName1"));
			}
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "LastName1")) {
				name.setLastName(json.getString("LastName1"));
			}
			if ("".equals(name)) {
				contact.setFinalName(contact.getUserId());
			} else {
				contact.setFinalName(name.toString());
			}
			
			//head background
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "HBackGround")) {
				contact.setBackGround(json.getString("HBackGround"));
			}
			
			// birthdate
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Birthday")) {
				String birthDate = json.getString("Birthday");
				if (birthDate != null && !"".equals(birthDate)) {
					contact.setBirthDate(DateUtils.parseDate(birthDate));
				}
			}				
			
			// employment
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Sex")) {
				contact.setEmployment(json.getInt("Sex"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Sex")) {
				contact.setGender(json.getInt("Sex"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Sign")) {
				contact.setDescription(json.getString("Sign"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "VNum")) {
				contact.setViewCount(json.getLong("VNum"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "XPid")) {
				contact.setMiriliaId(json.getLong("XPid"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "RegisterTime")) {
				contact.setRegisterTime(DateUtils.parseDateTime(json.getString("RegisterTime")).getTime());
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Marriage")) {
				contact.setAffectionState(json.getInt("Marriage"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Pet")) {
				contact.setPetState(json.getInt("Pet"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Eat")) {
				contact.setDietaryState(json.getInt("Eat"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Smoke")) {
				contact.setSmokeState(json.getInt("Smoke"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Religion")) {
				contact.setReligionState(json.getInt("Religion"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Educ")) {
				contact.setEducationState(json.getInt("Educ"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "LookingFor")) {
				contact.setLookingforState(json.getInt("LookingFor"));
			}
			
		    if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "UTP")) {
				contact.setUtp(json.getInt("UTP"));
			}
		    
			list.add(contact);
			
		}
		return list;
	}

	/**
	 * Builds Contacts from a friends array. Employment comes from "Job". Honour, school, Facebook
	 * info and fan, feed and follow counts are added. Pet and Eat may be empty strings. Returns
	 * null for a null or empty array.
	 */
	public static List<Contact> parseFriendContacts(JSONArray jsonArray) throws Exception {
		List<Contact> list = null;
		if (jsonArray == null || jsonArray.length() == 0) {
			return list;
		}
		
		list = new ArrayList<Contact>();
		for (int i = 0; i < jsonArray.length(); i++) 
		{			
			Contact contact = new Contact();
			JSONObject json = (JSONObject) jsonArray.opt(i);
				
			// Fuid is read as a string and parsed, so a non-numeric value throws
			// NumberFormatException and no list is returned; a zero or negative id leaves the uid
			// unset.
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Fuid")&&Integer.parseInt(json.getString("Fuid"))>0) {
				contact.setUid(json.getInt("Fuid"));
				
			}
			
			// userId
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FuserId")) {
				// The transformed bytes go to setUserId directly here, without the new String(...)
				// step used by the other two parsers.
				contact.setUserId(ByteArrayTransformer.transform(Base64
						.decode(json.getString("FuserId"),
								Base64.DEFAULT)));
				
				
			}
			//friend id 
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FriendId")) {
				contact.setFriendId(json.getLong("FriendId"));
			}
			
			// status
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Status")) {
				contact.setStatus(json.getInt("Status"));
			}
			
			//headpic
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "HeadPic")) {
				
				contact.setHeadPic(json.getString("HeadPic"));
			}
			
			
			Name name = new Name();
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FirstName1")) {
				name.setFirstName(json.getString("FirstName1"));
			}
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "LastName1")) {
				name.setLastName(json.getString("LastName1"));
			}
			if ("".equals(name)) {
				contact.setFinalName(contact.getUserId());
			} else {
				contact.setFinalName(name.toString());
			}
			
			//telcode
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "TelCode")) {
				contact.setTelcode(json.getString("TelCode"));
			}
			
			
			
		
			
			// birthdate
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Birthday")) {
				String birthDate = json.getString("Birthday");
				if (birthDate != null && !"".equals(birthDate)) {
					contact.setBirthDate(DateUtils.parseDate(birthDate));
				}
			}	
			
			// description, from Sign
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Sign")) {
				contact.setDescription(json.getString("Sign"));
			}
			
			// employment
				if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Job")) {
				contact.setEmployment(json.getInt("Job"));
			}
				
				//gender
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Sex")) {
				contact.setGender(json.getInt("Sex"));
			}
			
			
			// view count
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Vnum")) {
				// This parser reads the view count from "Vnum", while the other two contact
				// parsers read "VNum"; org.json keys are case-sensitive.
				contact.setViewCount(json.getLong("Vnum"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "XPid")) {
				contact.setMiriliaId(json.getLong("XPid"));
			}
		
			
			//honour
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Honour")) {
				contact.setHonour(json.getInt("Honour"));
			}
			//school
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "School")) {
				contact.setSchool(json.getInt("School"));
			}
			//get back ground 
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json,"HBackGround")) {
				
				contact.setBackGround(json.getString("HBackGround"));
			}
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json,"HBackGround")) {
				
				contact.setBackGround(json.getString("HBackGround"));
			}
			
			//lookingfor
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "LookingFor")) {
				contact.setLookingforState(json.getInt("LookingFor"));
			}
			//pet
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Pet")) {
				// Pet is read as a string so an empty value can be skipped; any other non-numeric
				// text throws NumberFormatException.
				if(!TextUtils.isEmpty(json.getString("Pet"))){
				contact.setPetState(Integer.parseInt(json.getString("Pet")));
			}
			}
			//dietary
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Eat")) {
				// Same rule as Pet: an empty value is skipped and non-numeric text throws.
				if(!TextUtils.isEmpty(json.getString("Eat"))){
				contact.setDietaryState(Integer.valueOf(json.getString("Eat")));
			}
			}
			// FacebookInfo arrives as JSON text and is parsed a second time; malformed text throws
			// JSONException out of the method.
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FacebookInfo")) {
				if(!StringUtils.isEmpty((CharSequence) json.getString("FacebookInfo"))){
					contact.setFacebookInfo(FacebookInfo.toFacebookInfo(new JSONObject(json.getString("FacebookInfo"))));
				}
				
			}
			
			//utp
		    if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "UTP")) {
				contact.setUtp(json.getInt("UTP"));
			}
		    if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Fans")) {
		    	
		    	contact.setFansNum(json.getInt("Fans"));
		    	
			}
		    if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Feeds")) {
		    	
				contact.setFeedNum(json.getInt("Feeds"));
			}
		    if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Follows")) {
		    	
		    	contact.setFollowingNum(json.getInt("Follows"));
		    	
			}
			list.add(contact);
			
		}
		return list;
	
		
	}

	 /**
	  * Maps each summary onto a ContactCard: UserName to title, HeadPic to subtitle, Id to type
	  * and IdType to status. Returns null for a null or empty array.
	  */
	 public static List<ContactCard> parseUserSummaries(JSONArray jsonArray) throws JSONException, ParseException{
	    	List<ContactCard> list = null;
			if (jsonArray == null || jsonArray.length() == 0) {
				return list;
			}
			
			list = new ArrayList<ContactCard>();
	    	for(int i = 0; i < jsonArray.length(); i++) {
	    		
	    		ContactCard contactCard = new ContactCard();
		        JSONObject json = (JSONObject) jsonArray.opt(i);     
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "UserName")) {
		        	contactCard.setCardTitle(json.getString("UserName"));
		        }
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "HeadPic")) {
		        	contactCard.setCardSubtitle(json.getString("HeadPic"));
		        }	
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Id")) {
		        	contactCard.setCardType(json.getInt("Id"));
		        }
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "IdType")) {
		        	contactCard.setCardStatus(json.getInt("IdType"));
		        }		 
		        list.add(contactCard);
	    	}
		
		    return list;
	    }
	 
	 /**
	  * Maps each entry onto a MessageConfig. PlatId and PlatName become the resource id and name,
	  * Switch becomes the switch flag, and Stm becomes the message time as a long. Returns null
	  * for a null or empty array.
	  */
	 public static List<MessageConfig> parseMessageConfigs(JSONArray jsonArray) throws JSONException, ParseException{
	    	List<MessageConfig> list = null;
			if (jsonArray == null || jsonArray.length() == 0) {
				return list;
			}
			
			list = new ArrayList<MessageConfig>();
	    	for(int i = 0; i < jsonArray.length(); i++) {
	    		
	    		MessageConfig messageConfig = new MessageConfig();
		        JSONObject json = (JSONObject) jsonArray.opt(i);     
		        
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Id")) {
		        	messageConfig.setId(json.getLong("Id"));
		        }
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Frequency")) {
		        	messageConfig.setFrequency(json.getInt("Frequency"));
		        }
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "PlatId")) {
		        	messageConfig.setResource(json.getInt("PlatId"));
		        }
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "PlatName")) {
		        	messageConfig.setResourceName(json.getString("PlatName"));
		        }
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Switch")) {
		        	messageConfig.setSwitchFLag(json.getInt("Switch"));
		        }
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Atts")) {
		        	messageConfig.setAtts((json.getString("Atts")));
		        }
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Stm")) {
		        	messageConfig.setMsgDatetime(json.getLong("Stm"));
		        }
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Stm")) {
		        	messageConfig.setMsgDatetime(json.getLong("Stm"));
		        }
		        
		        if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Cont")) {
		        	messageConfig.setContent(json.getString("Cont"));
		        }
		        
		        
			    
			    list.add(messageConfig);
	    	}
		
		    return list;
	    }
	 
	 /**
		 * parsing the weibo information and storing it in CSConstants.
		 * 
		 * @param jsonString
		 *            The returned json whose key named
		 *            "miriliaWeibo_id,kAppKey,kAppSecret"
		 */
		public static void parseWeiboInfo(String jsonString) {
			// Null or empty input leaves the CSConstants values untouched.
			if (jsonString == null || "".equals(jsonString)) {
				return;
			}
			try {

				// Only keys that are present overwrite the static fields, so values from an
				// earlier call survive a partial response. If parsing fails after some fields are
				// written, those writes stay in place. Every exception is logged and swallowed.
				JSONObject sinaWeiboInfoJson = new JSONObject(jsonString);
				if (com.mirilia.utils.json.ProtocolParser.hasValue(sinaWeiboInfoJson, "miriliaWeibo_id")) {
					CSConstants.FOCUS_WEIBO_ID = sinaWeiboInfoJson.getString("miriliaWeibo_id");
				}
				if (com.mirilia.utils.json.ProtocolParser.hasValue(sinaWeiboInfoJson, "kAppKey")) {
					CSConstants.WEIBOAPP_KEY = sinaWeiboInfoJson.getString("kAppKey");
				}
				if (com.mirilia.utils.json.ProtocolParser.hasValue(sinaWeiboInfoJson, "kAppSecret")) {
					CSConstants.APPSERRET = sinaWeiboInfoJson.getString("kAppSecret");
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.logDebug("free", "parserWeiboInfo  " + e.toString());
			}
		}
		
		 /**
		  * Fetches up to eight avatar names for a user. Never returns null. If Result is not 1 the
		  * list is empty, and on any exception it holds whatever was added before the error.
		  */
		 public static ArrayList<String> fetchAvatarList(int uid) {
				
				ArrayList<String> headers = new ArrayList<String>();
				
				// The command builder takes a long, so the int uid is widened.
				long tsCid = uid;
				try {
					String cmd = JsonCommandBuilder.buildHeaders(tsCid);				
					
					JSONObject mJSON = HttpClient2.postJson(
							DomainCache.getActiveDomain().getServiceUrl().toString(),
							cmd);
					LogHelper.logDebug("getAvatarList", "mJSON" + mJSON);
					// The server time sync runs before Result is checked, so it happens even when
					// the request reports failure.
					JsonCommandBuilder.syncServerTime(mJSON);
					
					// The response must hold Command, then GETHEADERS, then Result and Headers. A
					// missing level throws, and the catch below returns the list as it stands.
					JSONObject json = mJSON.getJSONObject("Command").getJSONObject("GETHEADERS");
					// SUCCESS
					int result = json.getInt("Result");	
			
					if(result == 1) {
						JSONArray headNames = json.getJSONArray("Headers");
						// at most 8 avatars
						for(int i = 0; (i < headNames.length()) && (i < 8); i++) {
							String avatarStr = headNames.getString(i);
							LogHelper.logDebug("getAvatarList", "avatarStr" + avatarStr);
							headers.add(avatarStr);
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
						LogHelper.logDebug("getAvatarList", "getAvatarList  :" + e.getMessage());
				}
				return headers;
			}
}
