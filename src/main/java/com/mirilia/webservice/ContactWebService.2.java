package com.mirilia.webservice;

import com.mirilia.model.contacts.Contact;
import com.mirilia.model.jsonentity.ContactSyncPage;
import com.mirilia.model.jsonentity.ContactSearchPage;
import com.mirilia.model.jsonentity.LocationInfo;
import com.mirilia.model.jsonentity.IntRange;
import com.mirilia.model.jsonentity.ContactPageData;
import com.mirilia.net.HttpClient;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that each post one JSON command to the service URL from DomainCache and read
 * Command.<NAME>.Result from the reply. A Result of 0 is treated as failure. Network and parse
 * errors are caught and never thrown, except from applyLineInfo.
 */
public class ContactWebService
{
	private static final String TAG_CONTACT = "ContactWebService";

	public static final String IS_FRIEND = "IsFriend";
	public static final String SearchFriend = "SEARCHFRIEND";
	public static final String SetPasswd = "SetPasswd";

	public static final String KEY_FEED_DES = "des";
	public static final String KEY_FEED_MY_STAR = "mystar";
	public static final String KEY_FEED_STAR = "star";
	public static final String KEY_FEED_COMMENT_NUM = "commentnum";
	public static final String KEY_FEED_PRAISE_NUM = "praisenum";

	public static final String KEY_FEED_SINGER_PIC_LARGE = "singerPicLarge";
	public static final String KEY_FEED_ALBUM_PIC_LARGE = "albumPicLarge";
	public static final String KEY_FEED_ALBUM_PIC_SMALL = "albumPicSmall";
	public static final String KEY_FEED_LENGTH = "Len";
	public static final String KEY_FEED_HASFORMOVIE = "HASFORMOVIE";

	public static final String KEY_FEED_DATA = "data";	
	public static final String KEY_FEED_TAB = "tab";	
	public static final String KEY_FEED_ID_ = "id";	
	public static final String KEY_FEED_COMMUNITY_ID = "community_id";	
	public static final String KEY_FEED_COMMUNITY_NAME = "community_name";
	public static final String KEY_FEED_OWNER = "owner";
	public static final String KEY_FEED_PICS = "pics";
	public static final String KEY_FEED_NAME = "name";
	public static final String KEY_FEED_DIRECTOR = "director";
	public static final String KEY_FEED_MSG = "msg";
	public static final String KEY_FEED_ENROLL_NUM = "enrollnum";
	public static final String KEY_FEED_ACTORS = "actors";
	public static final String KEY_FEED_TYPES = "types";
	public static final String KEY_FEED_PIC = "pic";
	/**
	 * Several constants share one wire value ("pic", "msg", "id", "name", "sharenum", "innerid",
	 * "GETABLUMS"), so reading with either name gives the same field.
	 */
	public static final String KEY_FEED_PIC_ = "pic";
	public static final String KEY_FEED_MSG_ = "msg";
	public static final String KEY_FEED_ADDRESS_ = "address";
	public static final String KEY_FEED_SHARE_NUM = "sharenum";
	public static final String KEY_FEED_BUY_URL = "buyurl";
	public static final String KEY_FEED_RUNTIME = "runtime";
	public static final String KEY_FEED_SHOW_DATE = "showdate";

	public static final String KEY_FEED_SHARE_NUM_ = "sharenum";
	public static final String KEY_FEED_POINT = "point";
	public static final String KEY_FEED_ID__ = "id";
	public static final String KEY_FEED_NAME__ = "name";
	public static final String KEY_FEED_SONG_NAME = "songName";
	public static final String KEY_FEED_ARTIST_NAME = "artistName";
	public static final String KEY_FEED_SONG_PIC_SMALL = "songPicSmall";
	public static final String KEY_FEED_SONG_PIC_BIG = "songPicBig";

	private static final String nameLabel = "name";
	
	public static final String command = "GETSHOWINGMOVIES";
	public static final String commandBesshowing = "GETBESHOWINGMOVIES";
	public static final String command_getEnrollUser = "GETMOVIEENROLLUSERS";

	public static final String getHotBooksCommand = "GETHOTBOOKS";		//获取书籍列表
	public static final String getNytBooksCommand = "GETNYTBOOKS";
	public static final String getBanBooksCommand = "GETBANBOOKS";
	public static final String getAmaBooksCommand = "GETAMABOOKS";
	public static final String command_bookShareLog = "GETBOOKSHARELOG";
	public static final String getBookIndexInfoCommand = "GETBOOKINDEXINFO";
	public static final String getBookInfoCommand = "GETBOOKINFO";
	public static final String getAlbumsCommand = "GETABLUMS";

	public static final String KEY_DATA = "data";

	public static final String KEY_BOOK_ID = "bid";
	public static final String KEY_TIME = "tm";
	public static final String KEY_BOOK_IDS = "bids";
	public static final String KEY_BOOK_NAME = "bname";

	public static final String KEY_AUTHOR = "author";
	public static final String KEY_MSG = "msg";
	public static final String KEY_PRESS = "press";
	public static final String KEY_BOOK_URL = "burl";
	public static final String KEY_BOOK_SPIC = "bspic";
	public static final String KEY_VOLUME_NUM = "vnum"; 	
	
	private static final String feedList = "FeedList";
	private static final String status = "Status";
	private static final String headPic = "HeadPic";
	private static final String note = "Note";
	private static final String dateLine = "DateLine";
	/**
	 * JSON keys are case-sensitive, so "Id" here and "id" in KEY_FEED_ID_ name different fields,
	 * as do "Uid" and "uid" below.
	 */
	public static final String KEY_FEED_DATA_ID = "Id";

	public static final String OFFSET_KEY = "Offset";
	public static final String PIC = "pic";
	public static final String MSG = "txt";

	public static final String INNERID = "innerid";
	public static final String INNERIDALT = "innerid";
	
	public static final String getAlbumsCommandAlt = "GETABLUMS";
	public static final String KEY_ALBUM_ID = "ablumid";

	public static final String KEY_MID = "mid";
	
	public final static String KEY_LAST_FEED_USER = "lastuser";
	public final static String KEY_FEED_DEFAULT= "default";
	
	public static final String KEY_FEED_CHANGE_HEAD = "change_head" ;
	public static final String KEY_FEED_SHARE_MOVIE = "share_movie";
	
	public static final String KEY_FEED_FOR_MOVIE="for_movie";	
	public static final String KEY_FEED_SHARE_FEED = "share_feed" ;
	public static final String KEY_FEED_COMMENT_FEED = "comment_feed" ;	
	public static final String KEY_FEED_SIGN_FEED = "sign_feed";	
	public static final String KEY_FEED_SHARE_BOOK = "share_book" ;
	public static final String KEY_FEED_LISTEN_MUSIC = "listen_music" ;	
	public static final String KEY_FEED_SHARE_MUSIC = "share_music" ;

	public static final String KEY_LIST_ = "List";
 	public final static String addOrdersCommand = "ADDORDERS";

	public static final String KEY_FIELD_TAG = "search_key";
	public static final String KEY_TAG_NAMES = "tag_names";	
	public static final String KEY_TAG_NICK_NAME = "TagName";	
	public static final String KEY_TP_ID = "tp_id";	

 	public final static String getExchangeRateCommand = "GETEXCHANGERATE";

	public static final String COMMAND_DELETED_HEADERS = "DELETEDHEADERS";
	public static final String COMMAND_LOGOUT = "LOGOUT";
	public static final String COMMAND_UPDATE_ACT_TIME = "UPDATEACTTIME";
	public static final String KEY_ID = "Id";
	public static final String KEY_URL = "Url";
	public static final String KEY_START_TIME = "Stm";
	public static final String KEY_END_TIME = "Etm";
	public static final String KEY_TYPE = "Type";
	public static final String KEY_PRIORITY = "Pri";
	public static final String KEY_ACTION = "action";
	public static final String KEY_ACTION_TYPE = "action_type";
	public static final String KEY_LAST_FOOTS = "lastfoots";
	public static final String COMMAND_GET_HEADERS = "GETHEADERS";
	public static final String KEY_UID = "Uid";
	public static final String KEY_LOWER_UID = "uid";

	/**
	 * Returns a LocationInfo whose status is 0 on server Result 0 or any exception, and 1
	 * otherwise. The status must be checked before the coordinates are trusted.
	 */
	public static LocationInfo  getLineInfo(int uid)
	{

		LocationInfo info = new LocationInfo();

		try {
			String jstr = JsonCommandBuilder.buildUserLineInfo(uid);


			JSONObject json = HttpClient.post(DomainCache.getInstance().getServiceUrl()
					.toString(), jstr);

			// Anything this throws is caught below and turns into status 0.
			JsonCommandBuilder.checkResponse(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_getUserInfo = command
					.getJSONObject("GETUSERSINFO");

			int status = command_getUserInfo.getInt("Result");

			if (status == 0)
			{
				info.setStatus(0);
			}
			else
			{
				JSONObject usersInfo = command_getUserInfo.getJSONObject("Data");



				if ( usersInfo.names()==null ||  usersInfo.names().length()==0)
				{
				}
				else
				{

					JSONArray usersInfo_array  =   usersInfo.names();

					LogHelper.d("free", "  usersInfo_array   "+usersInfo_array);



					// Every entry in Data is applied to the same info object. If Data holds
					// several users, later entries overwrite fields set by earlier ones.
					for(int i=0;i< usersInfo_array.length();i++)
					{

						JSONObject obj  =   usersInfo.getJSONObject(usersInfo_array.getString(i));

						if(! ProtocolParser.hasKey(obj,"LineInfo")){continue;}

						JSONObject lineInfo  = obj.getJSONObject("LineInfo");

						if( ProtocolParser.hasKey(lineInfo, "Lat"))
						{
							info.setLat(lineInfo.getDouble("Lat"));

						}
						if( ProtocolParser.hasKey(lineInfo, "Lng"))
						{
							info.setLng(lineInfo.getDouble("Lng"));
						}
						if( ProtocolParser.hasKey(lineInfo, "LastTm"))
						{
							info.setLastTime(lineInfo.getLong("LastTm"));
						}
						if( ProtocolParser.hasKey(lineInfo, "ShowTm"))
						{
							info.setShowTime(lineInfo.getString("ShowTm"));
						}
						if( ProtocolParser.hasKey(lineInfo, "ShowDistance"))
						{
							info.setShowDistance(lineInfo.getString("ShowDistance"));
						}						
						if( ProtocolParser.hasKey(lineInfo, "DisP"))
						{
							if(StringUtils.isEmpty((CharSequence) lineInfo.getString("DisP")) ){}else
							{
								// Empty DisP is skipped. A non-numeric value throws, and the catch
								// below then sets status 0, while fields already copied stay set.
								info.setDistanceParam(Double.parseDouble(lineInfo.getString("DisP")));
							}

						}						

					}  //fo close

				} // if close


				// Status 1 is set even when Data is empty or no entry had LineInfo. In that case
				// the caller gets success with no coordinates.
				info.setStatus(1);

			}


		} catch (Exception e) {
			LogHelper.d("free", "getLineInfo  :" + e.toString()); 
			info.setStatus(0);
			e.printStackTrace();
		}

		return info;

	}




	public static ContactPageData getFansListSimple(int userId, String cursor, int count)
	{
		ContactPageData page = new ContactPageData();
		try {
			String jstr = JsonCommandBuilder.buildFansList(userId, cursor, count);

			JSONObject json = HttpClient.post(DomainCache.getInstance().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.checkResponse(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_getFansListSimple = command
					.getJSONObject("GETFANSLISTSIMPLE");

			int status = command_getFansListSimple.getInt("Result");
			if (status == 0)
			{
				page.setStatus(0);
			}
			else
			{
				JSONArray jsoncontacts = command_getFansListSimple
						.getJSONArray("FansList");

				List<Contact> contacts = parseFansContacts(jsoncontacts);

				// Code is mandatory here. If it is absent, the page fails with status 0, unlike
				// getFriendListPage, where it is optional.
				String cursor_res = command_getFansListSimple.getString( "Code");

				page.setCode(cursor_res);
				page.setStatus(1);//status 1: success

				page.setContacts(contacts);
			}

		} catch (Exception e) {
			LogHelper.d("free", "getFansListSimple  :" + e.toString()); 
			page.setStatus(0);
			e.printStackTrace();
		}

		return page;

	}
 	
	public static ContactSearchPage getFriendListPage(int userId, String cursor, int count) {
		ContactSearchPage page = new ContactSearchPage();

		try {
			String jstr = JsonCommandBuilder.buildFriendList(userId, cursor, count);

			JSONObject json = HttpClient.post(DomainCache.getInstance().getServiceUrl()
					.toString(), jstr);

			// The full response is logged before checkResponse, so failed replies are logged too.
			LogHelper.i("free", "geFriendListSimple  :" + json.toString()); 
			JsonCommandBuilder.checkResponse(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_getFriendListSimple = command
					.getJSONObject("GETFRIENDLISTSIMPLE");

			int status = command_getFriendListSimple.getInt("Result");
			if (status == 0)
			{
				page.setStatus(0);
			}
			else
			{
				JSONArray jsoncontacts = command_getFriendListSimple
						.getJSONArray("FriendList");

				List<Contact> contacts = parseContacts(jsoncontacts);

				// Code is optional here. Without it, the page keeps its default code.
				if(ProtocolParser.hasKey(command_getFriendListSimple, "Code")){
					String cursor_res = command_getFriendListSimple.getString( "Code");
					page.setCode(cursor_res);
				}
				page.setStatus(1);//status 1: success

				page.setContacts(contacts);
			}

		} catch (Exception e) {
			LogHelper.d("free", "geFriendListSimple  :" + e.toString()); 
			page.setStatus(0);
			e.printStackTrace();
		}

		return page;
	}

	/**
	 * 获取好友列表, 并为每个好友补充位置信息
	 */
	public static ContactSyncPage getFriendListSimple( int userId, long lastTime)
	{
		ContactSyncPage page = new ContactSyncPage();

		try
		{



			String jstr = JsonCommandBuilder.buildFriendListSimple(userId, lastTime);

			JSONObject json = HttpClient.post(DomainCache.getInstance().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.checkResponse(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_getFriendListSimple = command
					.getJSONObject("GETFRIENDLISTSIMPLE");
			int status = command_getFriendListSimple.getInt("Result");

			if (status == 0)
			{
				page.setStatus(0);
			}
			else
			{
				JSONArray jsoncontacts = command_getFriendListSimple
						.getJSONArray("FriendList");
				List<Contact> contacts = parseFriendContacts(jsoncontacts);

				// The second request is sent only when there is at least one friend. An empty list
				// skips straight to FriendCTime.
				if(! (contacts == null || contacts.size()==0 ) )
				{

					// The uids are collected in list order, one per contact. Duplicate uids are
					// sent as they are.
					int[] uids = new int[contacts.size()];

					for(int i=0;i < uids.length ; i++)
					{
						uids[i] = contacts.get(i).getUid();

					}



					String batch_USERS_STR  =  JsonCommandBuilder.buildUsersInfo(uids, new String[]{"LineInfo","Honour"}) ;
					JSONObject batch_USERS_json = HttpClient.post(DomainCache.getInstance().getServiceUrl()
							.toString(), batch_USERS_STR);
					JsonCommandBuilder.checkResponse(batch_USERS_json);

					JSONObject batch_USERS_command = batch_USERS_json.getJSONObject("Command");

					JSONObject batch_USERS_command_getUserInfo = batch_USERS_command
							.getJSONObject("GETUSERSINFO");

					// A batch Result other than 1 still returns the friend list, just without
					// location data. An exception from this second request, however, fails the
					// whole page.
					if(batch_USERS_command_getUserInfo.getInt("Result") == 1)
					{
						JSONObject usersInfo = batch_USERS_command_getUserInfo.getJSONObject("Data");

						contacts = applyLineInfo( usersInfo,contacts);

					}	


				}

				// FriendCTime is required. If it is missing, getLong throws and the page reports
				// status 0, even though the friends were already parsed.
				long time = command_getFriendListSimple
						.getLong("FriendCTime");

				page.setFriendChangeTime(time);
				page.setStatus(1);//status 1: success
				page.setContacts(contacts);
			}

		}
		catch (Exception e)
		{
			LogHelper.d("free", "getFriendListSimple  :" + e.toString()); 
			page.setStatus(0);
			e.printStackTrace();

		}

		return page;

	}
	/**
	 * Copies location, honour and address fields from a GETUSERSINFO Data object onto the contacts
	 * with matching uids. The list is changed in place, and the same list is returned. Contacts
	 * with no matching entry keep their existing values.
	 */
	public static List<Contact>  applyLineInfo( JSONObject data,List<Contact> contacts) throws Exception
	{
		if ( data.names()==null ||  data.names().length()==0)
		{

		}
		else
		{

			JSONArray usersInfo_array  =   data.names(); 
			LogHelper.d("free", "  usersInfo_array   "+usersInfo_array);

			for(int i=0;i< usersInfo_array.length();i++)
			{

				JSONObject obj  =   data.getJSONObject(usersInfo_array.getString(i));

				// Entries without LineInfo are skipped entirely, so their Honour and AddrInfo are
				// ignored too, even though those two are read from the outer object rather than
				// from LineInfo.
				if(!ProtocolParser.hasKey(obj,"LineInfo")){continue;}

				JSONObject lineInfo  = obj.getJSONObject("LineInfo");

				int uid= 0;	
				if(ProtocolParser.hasKey(lineInfo, "Uid"))
				{
					uid = lineInfo.getInt("Uid");
				}
				// The uid defaults to 0 when LineInfo has no Uid, so such an entry can only match
				// a contact whose uid is 0. The break below stops at the first match, so if two
				// contacts share a uid, only the earlier one is updated.
				for(int j=0;j< contacts.size(); j++ )
				{
					if(uid == contacts.get(j).getUid())
					{

						if( ProtocolParser.hasKey(lineInfo, "Lat"))
						{
							contacts.get(j).setLat(lineInfo.getDouble("Lat"));
						}
						if( ProtocolParser.hasKey(lineInfo, "Lng"))
						{
							contacts.get(j).setLng(lineInfo.getDouble("Lng"));
						}
						if( ProtocolParser.hasKey(lineInfo, "City"))
						{
							contacts.get(j).setCity(lineInfo.getString("City"));
						}
						if( ProtocolParser.hasKey(lineInfo, "LastTm"))
						{
							contacts.get(j).setLastTm(lineInfo.getLong("LastTm"));
						}						
						if( ProtocolParser.hasKey(obj, "Honour"))
						{

							JSONArray honour =  obj.getJSONArray("Honour");
							if( honour==null || honour.length()==0)
							{

							}
							else
							{
								// Only the first Honour element is used. An empty array leaves the
								// contact's honour unchanged.
								contacts.get(j).setHonour(honour.getInt(0));
							}
						}		

						if( ProtocolParser.hasKey(obj, "AddrInfo"))
						{

							JSONArray addr_info = obj.getJSONArray("AddrInfo");



							if(addr_info==null || addr_info.length() == 0)
							{
							}
							else
							{


								int len = addr_info.length(); 

								String add = "";

								for(int k = 0 ;k < len;k ++ )
								{
									// Each AddrInfo item must be a JSON object with an "addr"
									// string. Anything else throws to the caller. Example:
									// [{"addr":"A"},{"addr":"B"}] becomes "A, B".
									JSONObject addr_item = (JSONObject) addr_info.opt(k);
									if( k == 0)
									{
										add =  addr_item.getString("addr");
									}else
									{
										add += ", "+addr_item.getString("addr");
									}
								}

								contacts.get(j).setAddress(add.trim());
							}
						}					

						if( ProtocolParser.hasKey(lineInfo, "ShowTm"))
						{
							contacts.get(j).setShowTime(lineInfo.getString("ShowTm"));
						}
						if( ProtocolParser.hasKey(lineInfo, "ShowDistance"))
						{
							contacts.get(j).setServerDistance(lineInfo.getString("ShowDistance"));
						}		
						if( ProtocolParser.hasKey(lineInfo, "DisP"))
						{
							if(StringUtils.isEmpty((CharSequence) lineInfo.getString("DisP")) ){}else
							{
								// A non-empty DisP that is not a number throws
								// NumberFormatException out of this method. In getFriendListSimple
								// that marks the whole page as failed and drops the friend list.
								contacts.get(j).setDistancePamra(Double.parseDouble(lineInfo.getString("DisP")));
							}

						}							
						break ;
					}//if close 
				}//for close

			}  //fo close

		} // if close	

		return contacts;

	}//method close
	
	/**
	 * 删除好友
	 */
	public static IntRange deleteFriendBeta(int userId, int[] cids)
	{
		IntRange friendRange = null;

		try
		{

			// The range is created before any network call. After an exception, the caller gets an
			// object whose result was never set, not null.
			friendRange = new IntRange();
			String jstr = JsonCommandBuilder.buildDeleteFriends(userId, cids);

			JSONObject json = HttpClient.post(DomainCache.getInstance().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.checkResponse(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_deleteFriends = command
					.getJSONObject("DELETEFRIENDS_BETA");

			int result = command_deleteFriends.getInt("Result");
			if ( result == 1 )
			{
				friendRange.setResult(result);
				// ChangeTime is read only when Result is 1, and it is read as an int.
				int changeTime = command_deleteFriends.getInt("ChangeTime");
				friendRange.setChangeTime(changeTime);
			}
			else
			{
				friendRange.setResult(result);
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();

			LogHelper.e("free", "deleteFriendBeta    :" + e.toString());
		}

		return friendRange;

	}	
	
	
	
	/**
	 * @param userId        用户id
	 * @param cids          拉黑用户id 列表
     *  描述    添加指定id 到 用户的黑名单
	 */	
	
	public static int blockFriend(int userId, int[] cids)
	{


		// -1 means no Result was read because an exception occurred. Any other value is the
		// server's ADDBLACKLIST Result.
		int rs  = -1 ;
		try
		{


			String jstr = JsonCommandBuilder.buildAddBlackList(userId, cids);
			JSONObject json = HttpClient.post(DomainCache.getInstance().getServiceUrl()
					.toString(), jstr);
			// Logs both the request body and the full response.
			LogHelper.i("blockFriend", "jstr="+jstr + "\nmJSON="+json.toString());

			JsonCommandBuilder.checkResponse(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_deleteFriends = command
					.getJSONObject("ADDBLACKLIST");

			rs  =  command_deleteFriends.getInt("Result");
		}
		catch (Exception e)
		{

			e.printStackTrace();

		}

		return rs;

	}	
	
	/**
	 * @param fromUid    他人id
	 * @param toUid     被举报用户id
     *        
	 * @param tm 时间
	 * @param type 举报类型
	 * @param reason 举报原因
     *  描述    举报指定用户
	 */	
	
	
	public static int reportUser(int fromUid, int toUid, long tm, int type, int reason)
	{
		// An exception returns 0, which cannot be told apart from a server Result of 0.
		int status = 0;
		try
		{
			String jstr = JsonCommandBuilder.buildUserReport(fromUid, toUid, tm, type, reason);
			JSONObject json = HttpClient.post(DomainCache.getInstance().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.checkResponse(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject re = command
					.getJSONObject("USERREPORT");
			status = re.getInt("Result");			
			
		}
		catch (Exception e)
		{

			e.printStackTrace();

		}

		return status;
	}	

	
	
	
	/**
	 * @param userId        用户id
	 * @param cids          移除黑名单用户id 列表
     * 描述    用户移除指定用户黑名单
	 */
	public static int unblockFriend(int userId, int[] cids)
	{


		// -1 means no Result was read. Any other value is the server's DELBLACKLIST Result.
		int rs  = -1 ;
		try
		{

			String jstr = JsonCommandBuilder.buildDelBlackList(userId, cids);
			JSONObject json = HttpClient.post(DomainCache.getInstance().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.checkResponse(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_deleteFriends = command
					.getJSONObject("DELBLACKLIST");

			rs  =  command_deleteFriends.getInt("Result");
		}
		catch (Exception e)
		{

			e.printStackTrace();

		}

		return rs;

	}

}
