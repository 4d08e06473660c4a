/*
 * Sends JSON commands to the app's servers and turns the replies into contact, feed, location and
 * domain objects, next to a long run of protocol key and command-name strings. A request method
 * builds its body with JsonCommandBuilder and posts it through HttpClient2 to a URL of
 * DomainCache.getActiveDomain(): the service, API, server, SSL or plain URL, depending on the
 * method. It hands the reply to JsonCommandBuilder.syncServerTime, then reads Command, the object
 * named after the command, and its Result, where 1 almost always means success. Each method that
 * sends a request catches Exception itself, so a failure shows up as a status field, a null, an
 * empty collection or a default number.
 */
package com.mirilia.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.ContactSync;
import com.mirilia.model.Domain;
import com.mirilia.model.HistoryItem;
import com.mirilia.model.LocaleBean;
import com.mirilia.model.ad.ADBase;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.ContactCard;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.Name;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.contacts.SearchFriend;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.contacts.UserProfile;
import com.mirilia.model.feed.BaiduMusicDetail;
import com.mirilia.model.feed.BookFeed;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedBase;
import com.mirilia.model.feed.MovieEnrollInfo;
import com.mirilia.model.feed.MovieFeed;
import com.mirilia.model.feed.MusicFeed;
import com.mirilia.model.jsonentity.ApiResult;
import com.mirilia.model.jsonentity.BlockedContactPage;
import com.mirilia.model.jsonentity.CodeLabel;
import com.mirilia.model.jsonentity.ColorRgb;
import com.mirilia.model.jsonentity.ContactBatchPage;
import com.mirilia.model.jsonentity.ContactEntryList;
import com.mirilia.model.jsonentity.ContactPageData;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.model.jsonentity.ContactSyncPage;
import com.mirilia.model.jsonentity.DomainList;
import com.mirilia.model.jsonentity.FeedGroup;
import com.mirilia.model.jsonentity.FeedPage;
import com.mirilia.model.jsonentity.FeedResponse;
import com.mirilia.model.jsonentity.FeedSummary;
import com.mirilia.model.jsonentity.ImageBatch;
import com.mirilia.model.jsonentity.IntRange;
import com.mirilia.model.jsonentity.LocationInfo;
import com.mirilia.model.jsonentity.MessageConfigList;
import com.mirilia.model.jsonentity.MovieEnrollPage;
import com.mirilia.model.jsonentity.NoticeList;
import com.mirilia.model.jsonentity.PagingInfo;
import com.mirilia.model.jsonentity.PushFeedDetail;
import com.mirilia.model.jsonentity.PushStatus;
import com.mirilia.model.jsonentity.ViewItemList;
import com.mirilia.provider.BlockContact;
import com.mirilia.provider.MessageConfig;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.common.util.ByteArrayTransformer;
import com.mirilia.views.custom_views.BirthDate;
import com.mirilia.views.custom_views.ResourceInfo;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds string constants and static helpers, and no state. Each field is a public static final String set from a
 * literal, so it is a compile-time constant: javac copies the text into every class that reads it,
 * and changing a value takes effect only after those classes are recompiled too. Such constants
 * can also serve as switch case labels. Any comparison uses the string value, never the field
 * name, and several names below share one value.
 */
public class ContactWebService {

    // ///////////Value/////////////
    public static final String AppWeb = "app_web";
    /**
     * AppWebSsl and the constants after it down to BusinessObjection hold the same text as the
     * section names getDomainList2 reads from DomainList, and Host and Port hold the same text as
     * the keys it reads inside each host entry. getDomainList2 spells these strings as literals,
     * so changing a value here does not change what it reads.
     */
    public static final String AppWebSsl = "app_web_ssl";
    public static final String Host = "Host";
    public static final String Port = "Port";
    public static final String Main = "main";
    public static final String MainSslCheck = "main-ssl-check";
    /**
     * MessageValue and MessageKey both hold "message"; the two names give the same string and
     * compare equal.
     */
    public static final String MessageValue = "message";
    public static final String ImgUploadUrl = "ImgUploadUrl";
    public static final String PayCodeUseRule = "paycodeuse_rule";
    public static final String BusinessObjection = "business_objection";

	// ///////////Key/////////////
    public static final String InvitedUid = "inviteduid";
	/**
	 * These are JSON field names, and several come in two spellings for two reply shapes.
	 * parseContact reads Uid and Sex, while parseAroundUsers and fillUserInfo read uid and sex.
	 * org.json key lookup is case-sensitive, so a constant with the wrong case finds nothing in
	 * the reply and the hasValue checks skip the field.
	 */
	public static final String TargetUid = "TargetUid";
	public static final String Target = "Target";
	public static final String Mid = "mid";
	public static final String ResId = "ResId";
	public static final String Uid = "Uid";
	public static final String UserId = "UserId";
	public static final String WeiboUid = "WeiboUid";
	public static final String WToken = "WToken";
	public static final String LoginId = "LoginId";
	/**
	 * FacebookUid and WeiboUid are the keys parseContact copies into the contact's oauth id map.
	 * FacebookUids and WeiboUids differ from them only by a trailing s and are different keys.
	 */
	public static final String FacebookUid = "FacebookUid";
	public static final String Facebook = "facebook";
	public static final String WeiboUids = "WeiboUids";
    public static final String FacebookUids = "FacebookUids";
	/**
	 * Size, UserList and USERS are lower case, and Users further down is capitalised. getBlackList
	 * reads Users and getMovieEnrollUsers reads users; the two are distinct keys.
	 */
	public static final String Size = "size";
    public static final String UserList = "users";
    public static final String IdKey = "id";
    public static final String NameKey = "name";
    public static final String Tuid = "Tuid";
    /**
     * MiriliaWeiboId, AppKey and AppSecret hold the three keys parseWeiboInfo copies into
     * CSConstants; that method spells them as literals.
     */
    public static final String MiriliaWeiboId = "miriliaWeibo_id";
    public static final String AppKey = "kAppKey";
    public static final String AppSecret = "kAppSecret";
    public static final String Id = "Id";
	public static final String Domain = "Domain";
	public static final String TelCode = "TelCode";
	public static final String Tel = "Tel";
	public static final String DES = "des";
	public static final String FriendId = "FriendId";
	/**
	 * The stored text is FriendIdArry, which differs from the constant's name; JSON built or read
	 * with this constant uses exactly that spelling.
	 */
	public static final String FriendIdArray = "FriendIdArry";
	public static final String FriendBase = "FriendBase";
	public static final String FriendExt = "FriendExt";
	public static final String FriendPhoneList = "FriendPhoneList";
	public static final String FriendPhone = "FriendPhone";
	/**
	 * Birthday and BirthdayField hold the same text. BirthdayKey is the lower-case form that
	 * fillEnrollDetails and the around-user parsers read.
	 */
	public static final String Birthday = "Birthday";
	public static final String DescriptionUpper = "DESCRIPTION";
	public static final String FacebookInfo = "FacebookInfo";
	public static final String FacebookInfoKey = "facebook_info";
	/**
	 * Utp holds UTP, the key parseContact and the three array parsers read into Contact.setUtp as
	 * an int.
	 */
	public static final String Utp = "UTP";
	/**
	 * Fans, Follows and Feeds are read in two shapes. parseContact expects an object with a num
	 * field under each key, while parseFriendContacts reads each key as a plain number.
	 */
	public static final String Fans = "Fans";
	public static final String Follows = "Follows";
	public static final String Feeds = "Feeds";
	public static final String Addr = "Addr";
	public static final String AddrKey = "addr";
	public static final String HomePage = "HomePage";
	public static final String Email = "Email";
	public static final String JobTitle = "JobTitle";
	public static final String SchoolName = "SchoolName";
	public static final String SchoolEmail = "SchoolEmail";
    public static final String SchoolAdd = "SchoolAdd";
	public static final String SchoolHomePage = "SchoolHomePage";
	public static final String SchoolTel = "SchoolTel";
	public static final String CompanyName = "CompanyName";
    public static final String CompanyEmail = "CompanyEmail";
    public static final String Gid = "Gid";
    public static final String IsFriend = "IsFriend";
    public static final String SetPasswd = "SetPasswd";
    /**
     * ApproveFriendApply and SearchFriend are upper-case command names, unlike the mixed-case
     * field names around them.
     */
    public static final String ApproveFriendApply = "APPROVEFRIENDAPPLY";
    public static final String SearchFriend = "SEARCHFRIEND";
    public static final String Initialization = "Initialization";
    /**
     * HBACKGROUND and H_BACKGROUND, further down, hold the same text; the parsers read HBackGround
     * into Contact.setBackGround as a string.
     */
    public static final String HBACKGROUND = "HBackGround";
    /**
     * LookingForKey and LookingForTag hold the same text. LookingForLower and LookingForSnake are
     * two other spellings: parseContact reads LookingFor, and the around-user parsers read
     * looking_for.
     */
    public static final String LookingForKey = "LookingFor";
    public static final String LIST = "List";
    public static final String USER_NUM = "UserNum";
    public static final String USERNUM = "usernum";
    public static final String LAG_KEY = "Lag";
    public static final String Ver = "Ver";
    public static final String Badge = "Badge";
    /**
     * One is the string "1", not a number. It must be compared with equals, and it never equals
     * the int Result values the request methods read.
     */
    public static final String One = "1";
    public static final String GetLocation = "GETLOCATION";
    public static final String SetUserLocation = "SETUSERLOCATION";
    public static final String LOCATION = "Location";
    public static final String GetAllSchool = "GETALLSCHOOL";
    public static final String FRIEND_REQUEST = "FRIEND_REQUEST";
    /**
     * CHANGE_TIME holds ChangeTime, which getUserInfoBeta and batchAddFriend read through this
     * constant; the other methods spell the same key as a literal.
     */
    public static final String CHANGE_TIME = "ChangeTime";
    public static final String EndId = "EndId";
    public static final String FriendList = "FriendList";
    public static final String TUids = "TUids";
    public static final String FriendPhones = "FriendPhones";
    public static final String Fid = "Fid";
    /**
     * DisPKey is dis_p, which the around-user parsers read as numeric text. DisP, a few constants
     * down, is the capitalised key that getLineInfo and applyLineInfo read from LineInfo.
     */
    public static final String MY_STAR = "mystar";
    public static final String Dis = "dis";
    public static final String DisPKey = "dis_p";
    /**
     * ShowTm and ShowDistance are read as strings from LineInfo and stored unchanged, so any
     * formatting they carry comes from the reply.
     */
    public static final String ShowTm = "ShowTm";
    public static final String ShowDistance = "ShowDistance";
    public static final String DisP = "DisP";
    public static final String Job = "Job";
    public static final String Prefix = "Prefix";
    public static final String FirstName = "FirstName";
    public static final String LastName = "LastName";
    public static final String NickName = "NickName";
    /**
     * FansListSimple holds FANSLISTSIMPLE, while the reply object getFansListSimple reads is
     * GETFANSLISTSIMPLE, the text of GetFansListSimple.
     */
    public static final String FansListSimple = "FANSLISTSIMPLE";
    public static final String Uname = "uname";
    public static final String HeadPic = "HeadPic";
    /**
     * HeadPicKey and HeadPicValue both hold headpic and Head holds head. fillUserInfo reads head
     * and then headpic into the same title, so headpic wins when both are present.
     */
    public static final String HeadPicKey = "headpic";
    public static final String Head = "head";
    public static final String HeadPicValue = "headpic";
    public static final String Headers = "Headers";
    public static final String HeadPicUrl = "HeadPicUrl";
    public static final String CompanyAdd = "CompanyAdd";
    public static final String PersonId = "PersonId";
    /**
     * FirstNameSecond and LastNameSecond hold FirstName1 and LastName1, the keys the three array
     * parsers read. parseContact and getNotificationList read FirstName and LastName instead.
     */
    public static final String FirstNameSecond = "FirstName1";
    public static final String LastNameSecond = "LastName1";
    public static final String ConfigCTime = "ConfigCTime";
    public static final String BLCTime = "BLCTime";
    public static final String SchoolCTime = "SchoolCTime";
    public static final String ResourceCTime = "ResourceCTime";
    public static final String CompanyAddr = "CompanyAddr";
    public static final String CompanyTel = "CompanyTel";
    public static final String CompanyFax = "CompanyFax";
    public static final String CompanyHomePage = "CompanyHomePage";
    public static final String PhonesFromFriend = "PhonesFromFriend";
    public static final String School = "School";
    public static final String SchoolKey = "school";
    public static final String MemberApplyLink = "member_apply_link";
    public static final String Marriage = "Marriage";
    public static final String MarriageKey = "marriage";
    public static final String Pet = "Pet";
    public static final String Eat = "Eat";
    public static final String Smoke = "Smoke";
    public static final String Religion = "Religion";
    public static final String Educ = "Educ";
    /**
     * LookingForTag repeats LookingForKey exactly; either name gives LookingFor.
     */
    public static final String LookingForTag = "LookingFor";
    public static final String PwdExists = "PwdExists";
    public static final String PetKey = "pet";
    public static final String EatKey = "eat";
    public static final String SmokeKey = "smoke";
    public static final String ReligionKey = "religion";
    public static final String EducKey = "educ";
    public static final String LookingForLower = "lookingfor";
    public static final String LookingForSnake = "looking_for";
    public static final String ShowTmKey = "show_tm";
    public static final String TypeKey = "type";
    /**
     * STAR holds star. parseAroundUsers reads it through this constant in the share_book case, and
     * parseContacts(JSONObject) spells it as a literal.
     */
    public static final String STAR = "star";
    public static final String FootPrint = "FootPrint";
    public static final String Flag = "Flag";
    public static final String BirthdayField = "Birthday";
    public static final String BirthdayKey = "birthday";
    public static final String RegisterTime = "RegisterTime";
    public static final String Sid = "Sid";
    /**
     * Type, TypeLower, TypeKey and TypeValue differ only in case. parseResource reads Type, and
     * parseContacts(JSONObject) reads type.
     */
    public static final String Type = "Type";
    public static final String TypeLower = "type";
    /**
     * XCoord and YCoord hold the single letters X and Y.
     */
    public static final String XCoord = "X";
    public static final String YCoord = "Y";
    public static final String ResIds = "ResIds";
    public static final String TargetId = "TargetId";
    public static final String Reason = "Reason";
    public static final String AccusedUid = "AccusedUid";
    public static final String Title = "Title";
    public static final String TitleKey = "title";
    public static final String Status = "Status";
    public static final String StatusKey = "status";
    public static final String PhoneNumber = "PhoneNumber";
    public static final String PhoneNumberReal = "PhoneNumberReal";
    /**
     * The text MEMERBER_DO_NOT_EXIT is compared character for character, so its spelling must be
     * kept exactly as stored.
     */
    public static final String MemberDoNotExit = "MEMERBER_DO_NOT_EXIT";
    public static final String SetSuccess = "SET_SUCCESS";
	public static final String Phones = "Phones";
    public static final String PhonesFromUser = "PhonesFromUser";
    public static final String LineInfo = "LineInfo";
    public static final String Users = "Users";
	/**
	 * BusinessMovementTime uses a lower-case snake form, unlike the other time keys here, which
	 * are capitalised.
	 */
	public static final String BusinessMovementTime = "business_movementTime";
    public static final String CurrentTime = "CurrentTime";
    public static final String Fuid = "Fuid";
    public static final String OnlyUid = "OnlyUid";
    public static final String Fuids = "Fuids";
    public static final String Uids = "Uids";
	/**
	 * Uids and UidsKey differ only in case. A request written with one does not match a reader
	 * using the other.
	 */
	public static final String UidsKey = "uids";
    public static final String FuserId = "FuserId";
    /**
     * FuidKey and Fuid hold the same text. parseContacts(JSONArray) and parseFriendContacts read
     * Fuid as the friend's uid.
     */
    public static final String FuidKey = "Fuid";
    public static final String AllowMyFeed = "AllowMyFeed";
    public static final String IsUpHeadPic = "IsUpHeadPic";
    public static final String Schools = "Schools";
    public static final String Sex = "Sex";
    public static final String SexKey = "sex";
    public static final String JobField = "Job";
    public static final String JobKey = "job";
    public static final String Sign = "Sign";
    public static final String SignKey = "sign";
    public static final String PushNearby = "PUSH_NEARBY";
    public static final String LastTm = "LastTm";
    /**
     * Vnum, VNumAlt and VnumKey differ only in case. parseContact, parseContacts and
     * parseFansContacts read VNum, while parseFriendContacts reads Vnum.
     */
    public static final String Vnum = "Vnum";
	public static final String VNumAlt = "VNum";
	public static final String Num = "Num";
    public static final String NumKey = "num";
    /**
     * HotLevel is read by parseVisitedCount from WeekInfo and stored in PagingInfo's page size.
     */
    public static final String HotLevel = "HotLevel";
    /**
     * XPid is read as a long and stored with Contact.setMiriliaId by parseContact and the three
     * array parsers.
     */
    public static final String XPid = "XPid";
    public static final String commentNum = "commentnum";
    public static final String OldPassword = "OldPassword";
    public static final String NewPassword = "NewPassword";
    public static final String Password = "Password";
    public static final String GetFriendDelLog = "GETFRIENDDELLOG";
    public static final String Fun = "fun";
    public static final String Tels = "Tels";
    public static final String PhoneArr = "PhoneArr";
	public static final String LeaveNum = "LeaveNum";
    public static final String FeedNum = "FeedNum";
    public static final String TotalNum = "TotalNum";
	public static final String MessageKey = "message";
	public static final String MemberBase = "MemberBase";
	public static final String MemberPhoneList = "MemberPhoneList";
	public static final String MemberPhone = "MemberPhone";
	public static final String MemberSpace = "MemberSpace";
	public static final String MemberSpaceExt = "MemberSpaceExt";
	public static final String PhoneNumberAlt = "PhoneNumber";
	public static final String PhoneNumberName = "PhoneNumberName";
	public static final String Imsi = "Imsi";
	/**
	 * Result is lower case and ResultValue upper case. The history, movie and around-user replies
	 * use result, while most other commands use Result.
	 */
	public static final String Result = "result";
	public static final String ResultValue = "Result";
	public static final String Model = "Model";
	public static final String GroupCTime = "GroupCTime";
	public static final String FriendCTime = "FriendCTime";
	/**
	 * The value is spelled NotificaitonCTime, and JSON written or read with it carries that exact
	 * text.
	 */
	public static final String NotificaitonCTime = "NotificaitonCTime";
	public static final String DelFriendCTime = "DelFriendCTime";
	public static final String Fields = "Fields";
    public static final String FieldsKey = "fields";
    public static final String WeekInfo = "WeekInfo";
    public static final String AddrInfo = "AddrInfo";
    /**
     * ResList and ResDisabled are the two arrays getResourceList requires in a GETRESOURCE reply.
     */
    public static final String ResList = "ResList";
    public static final String ResDisabled = "ResDisabled";
    public static final String FriendUser = "FriendUser";
    public static final String DisplayName = "DisplayName";
    public static final String Nid = "Nid";
    public static final String Message = "Message";
    public static final String VerificationCode = "VerificationCode";
    public static final String FriendData = "FriendData";
    public static final String Time = "Time";
    public static final String TimeKey = "time";
    public static final String TmKey = "tm";
    public static final String FromUid = "FromUid";
    public static final String ToUid = "ToUid";
    public static final String PwdNull = "PwdNull";
    /**
     * Lat, Lng and City are the capitalised keys read from LineInfo. LatKey, LngKey and CityKey
     * are the lower-case forms used in feed, enroll and around-user rows.
     */
    public static final String Lat = "Lat";
    public static final String LatKey = "lat";
    public static final String Lng = "Lng";
    public static final String LngKey = "lng";
    public static final String City = "City";
    public static final String CityKey = "city";
    public static final String Msg = "msg";
    /**
     * LastTmField repeats LastTm; both give the LastTm key read from LineInfo as a long.
     */
    public static final String LastTmField = "LastTm";
    public static final String praiseNum = "praisenum";// 点赞数
    public static final String PlatName = "PlatName";
    /**
     * Switch, Atts, Stm, Tm and ContentText hold the keys parseMessageConfigs and
     * getNotificationList read. ContentText is Cont, while ContKey is its lower-case form.
     */
    public static final String Switch = "Switch";
    public static final String Atts = "Atts";
    public static final String Stm = "Stm";
    public static final String Tm = "Tm";
    public static final String ContentText = "Cont";
    public static final String ContKey = "cont";

    //Http
    public static final String EditFriend = "EDITFRIEND";
    public static final String EditFriendBeta = "EDITFRIEND_BETA";
    public static final String EditUserInfoBeta = "EDITUSERINFO_BETA";
    public static final String AddHeaders = "ADDHEADERS";
    public static final String UpdateWeiboUid = "UPDATEWEIBOUID";
    public static final String GetWeiboBinded = "GETWEIBOBINDED";
    public static final String GetFacebookBinded = "GETFACEBOOKBINDED";
    public static final String UpdateFacebookUid = "UPDATEFACEBOOKUID";
    public static final String GetFriendList = "GETFRIENDLIST";
	/**
	 * GetFriendListSimple is the reply object both getFriendListPage and getFriendListSimple read,
	 * even though they send different requests.
	 */
	public static final String GetFriendListSimple = "GETFRIENDLISTSIMPLE";
    public static final String GetFansListSimple = "GETFANSLISTSIMPLE";
	public static final String GetFriendListOnlyUser = "GETFRIENDLISTONLYUSER";
	public static final String UserBase = "UserBase";
	public static final String UserPhones = "UserPhones";
	/**
	 * GetUserInfo holds GETUSERINFO, while getUserInfoBeta reads the reply object
	 * GETUSERINFO_BETA, which has no constant here.
	 */
	public static final String GetUserInfo = "GETUSERINFO";
	public static final String GetFootPrint = "GETFOOTPRINT";
    public static final String GetLastVisiters = "GETLASTVISITERS";
    public static final String GetVisitedNum = "GETVISITEDNUM";
	public static final String GetConfig = "GETCONFIG";
	public static final String MemberCTime = "MemberCTime";
	public static final String MessageCTime = "MessageCTime";
	public static final String FeedCTime = "FeedCTime";
    public static final String FeedEndId = "FeedEndId";
    public static final String DomainCTime = "DomainCTime";
    public static final String NoInvite = "NoInvite";
    public static final String FidArr = "FidArr";
    public static final String PhoneNumberArr = "PhoneNumberArr";
    public static final String Version = "Version";
    public static final String Force = "Force";
    public static final String CsMemberCTime = "CsMemberCTime";
    public static final String InviteNumCTime = "InviteNumCTime";
    public static final String FunKey = "fun";
    public static final String Method = "method";
    public static final String Content = "content";
    /**
     * GetUserByUserId and GetIsBinding are mixed case, and GetIsBindingUpper, further down, is the
     * upper-case form of the latter; they are different strings.
     */
    public static final String GetUserByUserId = "getUserByUserId";
    public static final String GetIsBinding = "getIsBinding";
    public static final String AddFriend = "ADDFRIEND";
    public static final String FriendInfo = "FriendInfo";
    public static final String Data = "Data";
    public static final String UpdateData = "updateData";
    public static final String GetUploadFlag = "GETUPLOADFLAG";
    public static final String Ids = "ids";
    public static final String FidStr = "FidStr";
    public static final String Frequency = "Frequency";
    public static final String PlatId = "PlatId";
    public static final String FeedIdKey = "FeedId";
    public static final String GetLastFeedList = "GETLASTFEEDLIST";
    public static final String GetAroundFeeds = "GETAROUNDFEEDS";
    /**
     * GetAroundUsersBeta is the reply object both getAroundUser and getAroundUsers read.
     * GetNearbyAdvFeeds is the one getNearbyADs reads.
     */
    public static final String GetAroundUsers = "GETAROUNDUSERS";
    public static final String GetAroundUsersBeta = "GETAROUNDUSERS_BETA";
    public static final String GetNearbyAdvFeeds = "GETNEARBYADVFEEDS";
    public static final String GetMessageList = "GETMESSAGELIST";
    /**
     * GetDomainListBeta holds the reply object getDomainList2 reads, GETDOMAINLISTBETA.
     */
    public static final String GetDomainListBeta = "GETDOMAINLISTBETA";
    public static final String UploadContactNew = "UPLOADCONTACTNEW";
    public static final String HotMusic = "HOTMUSIC";
    public static final String BillboardMusic = "BILLBOARDMUSIC";
    public static final String UkMusic = "UKMUSIC";
    /**
     * The Ablum spelling is part of these values: getAlbums reads GETABLUMSINFO, and a correctly
     * spelled ALBUM key would not match.
     */
    public static final String GetAblumMusic = "GETABLUMMUSIC";
    public static final String GetAblumFeeds = "GETABLUMFEEDS";
    /**
     * GetUserActTm holds the reply object getUserActTimes reads, whose data rows carry uid and
     * time.
     */
    public static final String GetUserActTm = "GETUSERACTTM";
    /**
     * GetMusicHistory, GetMovieHistory and GetBookHistory hold the three reply objects that
     * fetchCommand hands to getMusicHistory, getMovieHistory and getBookHistory.
     */
    public static final String GetMusicHistory = "GETMUSICHISTORY";
    public static final String GetAblumsInfo = "GETABLUMSINFO";
    public static final String GetMovieHistory = "GETMOVIEHISTORY";
    public static final String GetBookHistory = "GETBOOKHISTORY";
    public static final String SearchTags = "SEARCH_TAGS";
    public static final String GetTagsInfo = "GET_TAGS_INFO";
    public static final String GetTopicTags = "GET_TOPIC_TAGS";
    public static final String GetTagFeedsRecent = "GET_TAG_FEEDS_RECENT";
    public static final String GetTagRecommendFeeds = "GET_TAG_RECOMMEND_FEEDS";
    public static final String GetPopularTags = "GETPOPULARTAGS";
    public static final String GetHotTopics = "GETHOTTOPICS";
    public static final String GetBusinessFeed = "GETBUSINESSFEED";
    public static final String PushFriends = "PUSHFRIENDS";
    public static final String Comments = "Comments";
    public static final String Praises = "Praises";
    public static final String GetModConfig = "GETMODCONFIG";
    public static final String IsNew = "IsNew";
    public static final String UserInfo = "UserInfo";
    public static final String GetServer = "GETSERVER";
    public static final String Notice = "Notice";
    public static final String Server = "Server";
    public static final String DelELinkers = "DELELINKERS";
    /**
     * DeleteFriendsBeta, AddBlackList, DelBlackList and GetBlackList hold the reply objects that
     * deleteFriendBeta, blockFriend, unblockFriend and getBlackList read.
     */
    public static final String DeleteFriendsBeta = "DELETEFRIENDS_BETA";
    public static final String AddBlackList = "ADDBLACKLIST";
    public static final String DelBlackList = "DELBLACKLIST";
    public static final String GetBlackList = "GETBLACKLIST";
    /**
     * GetResource and UserReport hold the reply objects getResourceList and reportUser read.
     */
    public static final String GetResource = "GETRESOURCE";
    public static final String UserReport = "USERREPORT";
    public static final String GetCheckCode = "GETCHECKCODE";
    public static final String EditMemberInfo = "EDITMEMBERINFO";
    public static final String InviteFriend = "INVITEFRIEND";
    public static final String GetNewFeedNum = "GETNEWFEEDNUM";
    public static final String FriendDelLogList = "FriendDelLogList";
    public static final String AlterPassword = "ALTERPASSWORD";
    public static final String GetDinamicCode = "GETDINAMICCODE";
    public static final String ChangeLinkerToFriend = "CHANGELINKERTOFRIEND";
    public static final String BatchEditFriend = "BATCHEDITFRIEND";
    public static final String GetIsBindingUpper = "GETISBINDING";
    /**
     * FID holds lower-case fid, the key most action cases in the around-user parsers read as an
     * int.
     */
    public static final String FID = "fid";
    public static final String StartId = "StartId";
    public static final String Rows = "Rows";
    public static final String RowsKey = "rows";
    public static final String OrderBy = "OrderBy";
    /**
     * FeedsList repeats Feeds; both give the same key text.
     */
    public static final String FeedsList = "Feeds";
    public static final String FeedIds = "FeedIds";
    public static final String Longitude = "Longitude";
    public static final String Latitude = "Latitude";
    public static final String FeedId = "FeedId";
    public static final String FeedUid = "FeedUid";
    /**
     * Code is capitalised, and getFansListSimple and getFriendListPage read it as the page code.
     * CodeKey and CodeValue are lower case, the form parseAroundUsers and getMovieEnrollUsers
     * read.
     */
    public static final String ResultCode = "result_code";
    public static final String CodeKey = "code";
	public static final String Code = "Code";
    public static final String CodeValue = "code";
    public static final String CountryList = "CountryList";
    /**
     * GetIsRegister holds GETISREGISTER, the reply object isRegistered always reads, whatever
     * value its second argument carries.
     */
    public static final String GetIsRegister = "GETISREGISTER";
    public static final String InviteFriendArr = "INVITEFRIENDARR";
    public static final String GetPhonesIsRegist = "GETPHONESISREGIST";
    public static final String GetRegTel = "GETREGTEL";
    /**
     * AddFriendBeta holds the reply object batchAddFriend reads. GetUsersInfo holds the reply to
     * the batch user lookups, read with a Data object keyed by uid.
     */
    public static final String AddFriendBeta = "ADDFRIEND_BETA";
    public static final String GetUsersInfo = "GETUSERSINFO";
	public static final String Watching = "WATCHING";
    public static final String UserName = "UserName";
    public static final String IdType = "IdType";
	public static final String ToUidAlt = "ToUid";
	public static final String MessageList = "MessageList";
    public static final String DomainList = "DomainList";
    /**
     * Ping through Web and SchoolValue hold the DomainList section names getDomainList2 reads.
     * Ping matters most: only languages found under ping get a Domain.
     */
    public static final String Ping = "ping";
    public static final String Scheme = "Scheme";
    public static final String Path = "Path";
    public static final String ImgRead = "img_read";
    public static final String ImgUpload = "img_upload";
    public static final String Web = "web";
    public static final String SchoolValue = "school";
	public static final String Statistical = "statistical";
	public static final String GameStatistic = "game_statistic";
	public static final String GpsOpen = "gps_open";
	public static final String ImgBoot = "img_boot";
	public static final String CouponHelp = "coupon_help";
	public static final String HotProblems = "hot_problems";
    public static final String PayResultLink = "pay_result_link";
    public static final String RechargeRule = "recharge_rule";
	public static final String CheckQrcode = "check_qrcode";
	/**
	 * USERS repeats UserList; both hold lower-case users.
	 */
	public static final String USERS = "users";
	/**
	 * DataKey, DataValue, DataField, KEY_DATA, KEY_FEED_DATA and DATA all hold data, so any of
	 * them reads the same array.
	 */
	public static final String DataKey = "data";
	/**
	 * SongLink and SongList hold the keys getBaiduMusicDetail reads from the music reply.
	 */
	public static final String SongLink = "songLink";
	public static final String SongList = "songList";
	public static final String TypeValue = "type";
	public static final String DataValue = "data";
	public static final String Scene = "scene";
	public static final String DataField = "data";
	public static final String Music = "music";
	public static final String Book = "book";
	public static final String Movie = "movie";
	public static final String Ls = "ls";
	public static final String Img = "img";
	public static final String Url = "url";
	public static final String Books = "books";
	public static final String SidKey = "sid";
	public static final String Sname = "sname";
	public static final String Author = "author";
	public static final String Sspic = "sspic";
	public static final String Sbpic = "sbpic";
	public static final String Slink = "slink";
    public static final String TimeValue = "time";
    public static final String VnumKey = "vnum";
    public static final String MsgValue = "msg";
    public static final String VnumField = "vnum";
	public static final String Orig = "orig";
	/**
	 * CodeOut repeats Code, the capitalised key.
	 */
	public static final String CodeOut = "Code";
	public static final String FromUidAlt = "FromUid";
	public static final String FromUserId = "FromUserId";
	public static final String GetCountryList = "GETCOUNTRYLIST";
	public static final String Country = "Country";
	public static final String CountryKey = "country";
	public static final String UserRegister = "USERREGISTER";
	public static final String DynamicCode = "DynamicCode";
	public static final String HttpAddr = "HttpAddr";
	public static final String HttpPort = "HttpPort";
	public static final String ImgAddr = "ImgAddr";
	public static final String ImgPort = "ImgPort";
	public static final String MsgPort = "MsgPort";
	public static final String MsgAddr = "MsgAddr";
	public static final String SchoolUrl = "SchoolUrl";
	public static final String StatisticalUrl = "StatisticalUrl";
	/**
	 * BaseInfo and Honour are labels passed to writeBatchGetUsersInfoJson, and also the keys read
	 * back from each Data entry of a GETUSERSINFO reply.
	 */
	public static final String BaseInfo = "BaseInfo";
	public static final String Honour = "Honour";
    public static final String Song = "song";
    public static final String SongId = "song_id";
    public static final String Singer = "singer";
    public static final String Album = "album";
    public static final String SingerPicSmall = "singerPicSmall";

	private static final String TAG_CONTACT = "ContactWebService";

	/**
	 * IS_FRIEND repeats IsFriend exactly.
	 */
	public static final String IS_FRIEND = "IsFriend";

	/**
	 * KEY_FEED_DES, KEY_FEED_MY_STAR, KEY_FEED_STAR, KEY_FEED_COMMENT_NUM and KEY_FEED_PRAISE_NUM
	 * repeat DES, MY_STAR, STAR, commentNum and praiseNum.
	 */
	public static final String KEY_FEED_DES = "des";
	public static final String KEY_FEED_MY_STAR = "mystar";
	public static final String KEY_FEED_STAR = "star";
	public static final String KEY_FEED_COMMENT_NUM = "commentnum";
	public static final String KEY_FEED_PRAISE_NUM = "praisenum";

	public static final String KEY_FEED_SINGER_PIC_LARGE = "singerPicLarge";
	public static final String KEY_FEED_ALBUM_PIC_LARGE = "albumPicLarge";
	public static final String KEY_FEED_ALBUM_PIC_SMALL = "albumPicSmall";
	/**
	 * KEY_FEED_LENGTH and length, further down, both hold Len.
	 */
	public static final String KEY_FEED_LENGTH = "Len";
	/**
	 * KEY_FEED_HASFORMOVIE holds HASFORMOVIE, the reply object getMovieEnrollUsers reads first,
	 * and requires, for its total count.
	 */
	public static final String KEY_FEED_HASFORMOVIE = "HASFORMOVIE";

	public static final String KEY_FEED_DATA = "data";	
	public static final String KEY_FEED_TAB = "tab";	
	/**
	 * KEY_FEED_ID_ and KEY_FEED_ID__ both hold id; the trailing underscores only keep the names
	 * apart.
	 */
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
	 * KEY_FEED_PIC_ repeats KEY_FEED_PIC and KEY_FEED_MSG_ repeats KEY_FEED_MSG; in each pair only
	 * the name differs.
	 */
	public static final String KEY_FEED_PIC_ = "pic";
	public static final String KEY_FEED_MSG_ = "msg";
	public static final String KEY_FEED_ADDRESS_ = "address";
	public static final String KEY_FEED_SHARE_NUM = "sharenum";
	public static final String KEY_FEED_BUY_URL = "buyurl";
	public static final String KEY_FEED_RUNTIME = "runtime";
	public static final String KEY_FEED_SHOW_DATE = "showdate";

	/**
	 * KEY_FEED_SHARE_NUM_ repeats KEY_FEED_SHARE_NUM. The around-user parsers read sharenum as an
	 * int in the share_movie and for_movie cases.
	 */
	public static final String KEY_FEED_SHARE_NUM_ = "sharenum";
	public static final String KEY_FEED_POINT = "point";
	public static final String KEY_FEED_ID__ = "id";
	public static final String KEY_FEED_NAME__ = "name";
	/**
	 * The song keys read by getBaiduMusicDetail; each value goes into a setter with another name
	 * there.
	 */
	public static final String KEY_FEED_SONG_NAME = "songName";
	public static final String KEY_FEED_ARTIST_NAME = "artistName";
	public static final String KEY_FEED_SONG_PIC_SMALL = "songPicSmall";
	public static final String KEY_FEED_SONG_PIC_BIG = "songPicBig";

	private static final String nameLabel = "name";
	
	/**
	 * Movie command names. command_getEnrollUser holds GETMOVIEENROLLUSERS, the reply object
	 * getMovieEnrollUsers reads for its rows.
	 */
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

	/**
	 * Book keys. KEY_BOOK_NAME holds bname, which the share_book case of the around-user parsers
	 * reads as the province of a Location2.
	 */
	public static final String KEY_BOOK_ID = "bid";
	/**
	 * KEY_TIME repeats TmKey; both hold tm, which fillUserInfo and the history commands read.
	 */
	public static final String KEY_TIME = "tm";
	public static final String KEY_BOOK_IDS = "bids";
	public static final String KEY_BOOK_NAME = "bname";

	public static final String KEY_AUTHOR = "author";
	public static final String KEY_MSG = "msg";
	public static final String KEY_PRESS = "press";
	public static final String KEY_BOOK_URL = "burl";
	public static final String KEY_BOOK_SPIC = "bspic";
	public static final String KEY_VOLUME_NUM = "vnum"; 	
	
	/**
	 * Private label strings for feed and notification keys. getNotificationList spells Note and
	 * DateLine as literals.
	 */
	private static final String feedList = "FeedList";
	private static final String status = "Status";
	private static final String headPic = "HeadPic";
	private static final String note = "Note";
	private static final String dateLine = "DateLine";
	public static final String KEY_FEED_DATA_ID = "Id";

	/**
	 * MSG holds txt, not msg, while KEY_MSG and Msg hold msg; the similar names give different
	 * keys.
	 */
	public static final String OFFSET_KEY = "Offset";
	public static final String PIC = "pic";
	public static final String MSG = "txt";

	/**
	 * INNERID and INNERIDALT both hold innerid. fillUserInfo, parseAlbums and the music action
	 * cases read it as an int.
	 */
	public static final String INNERID = "innerid";
	public static final String INNERIDALT = "innerid";
	
	/**
	 * getAlbumsCommandAlt repeats getAlbumsCommand, GETABLUMS.
	 */
	public static final String getAlbumsCommandAlt = "GETABLUMS";
	public static final String KEY_ALBUM_ID = "ablumid";

	/**
	 * KEY_MID holds mid, which parseMovieEnrollInfo reads before uid, so uid overrides it when
	 * both are present.
	 */
	public static final String KEY_MID = "mid";
	
	/**
	 * KEY_LAST_FEED_USER holds lastuser, the nested object parseAlbums reads for the user fields
	 * and the music of each album row.
	 */
	public final static String KEY_LAST_FEED_USER = "lastuser";
	/**
	 * The action type strings compared in the switch of parseContacts(JSONObject) and
	 * parseAroundUsers. Each sets an index: default 0, change_head 1, share_movie 2, for_movie 3,
	 * share_feed 4, comment_feed 5, sign_feed 6, share_book 7, listen_music 8, share_music 9.
	 */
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

	/**
	 * Tag search keys. KEY_TAG_NICK_NAME is capitalised TagName, while the other three are lower
	 * snake case.
	 */
	public static final String KEY_FIELD_TAG = "search_key";
	public static final String KEY_TAG_NAMES = "tag_names";	
	public static final String KEY_TAG_NICK_NAME = "TagName";	
	public static final String KEY_TP_ID = "tp_id";	

 	public final static String getExchangeRateCommand = "GETEXCHANGERATE";

	/**
	 * Command names. getLogout reads LOGOUT, updateActTime reads UPDATEACTTIME and fetchAvatarList
	 * reads GETHEADERS, each spelled as a literal there.
	 */
	public static final String COMMAND_DELETED_HEADERS = "DELETEDHEADERS";
	public static final String COMMAND_LOGOUT = "LOGOUT";
	public static final String COMMAND_UPDATE_ACT_TIME = "UPDATEACTTIME";
	public static final String KEY_ID = "Id";
	public static final String KEY_URL = "Url";
	/**
	 * KEY_START_TIME and KEY_END_TIME hold Stm and Etm, which parseResource reads as longs; Stm
	 * also serves as a message time in parseMessageConfigs.
	 */
	public static final String KEY_START_TIME = "Stm";
	public static final String KEY_END_TIME = "Etm";
	public static final String KEY_TYPE = "Type";
	/**
	 * KEY_PRIORITY holds Pri, the same text as PRI_KEY, which parseResource uses.
	 */
	public static final String KEY_PRIORITY = "Pri";
	/**
	 * KEY_ACTION and KEY_ACTION_TYPE hold action and action_type. The around-user parsers pick the
	 * switch case from action_type and read the details from the action object.
	 */
	public static final String KEY_ACTION = "action";
	public static final String KEY_ACTION_TYPE = "action_type";
	/**
	 * KEY_LAST_FOOTS repeats lastFoots, further down; both hold lastfoots.
	 */
	public static final String KEY_LAST_FOOTS = "lastfoots";
	public static final String COMMAND_GET_HEADERS = "GETHEADERS";
	public static final String KEY_UID = "Uid";
	/**
	 * KEY_LOWER_UID is the lower-case uid used in feed and around-user rows, while KEY_UID holds
	 * the capitalised Uid.
	 */
	public static final String KEY_LOWER_UID = "uid";

	/**
	 * Looks up one user's LineInfo through a GETUSERSINFO command and copies Lat, Lng, LastTm,
	 * ShowTm, ShowDistance and DisP into a new LocationInfo. Status 1 means the reply's Result was
	 * not 0, even when Data held no users and no field was set. Status 0 means Result 0 or any
	 * exception. When Data holds several entries, each one with LineInfo overwrites the same
	 * fields, so the last name in iteration order decides the values.
	 */
	public static LocationInfo  getLineInfo(int uid)
	{

		LocationInfo info = new LocationInfo();

		try {
			// The URL is read from DomainCache on every call, so whichever domain is active at
			// that moment receives the request.
			String jstr = JsonCommandBuilder.buildUserLineInfo(uid);


			JSONObject json = HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl()
					.toString(), jstr);

			// syncServerTime sees the whole reply before Command is read, so it runs even when the
			// command later turns out to be missing or failed.
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			// getJSONObject throws JSONException when GETUSERSINFO is absent; the catch then turns
			// that into status 0 instead of passing the error on.
			JSONObject command_getUserInfo = command
					.getJSONObject("GETUSERSINFO");

			// Any Result other than 0 counts as success here, not only 1; a non-numeric Result
			// throws and ends in status 0.
			int status = command_getUserInfo.getInt("Result");

			if (status == 0)
			{
				info.setStatus(0);
			}
			else
			{
				JSONObject usersInfo = command_getUserInfo.getJSONObject("Data");



				// names() returns null for an object with no keys, so the null test must come
				// first. An empty Data falls through to status 1 with every location field left at
				// its default.
				if ( usersInfo.names()==null ||  usersInfo.names().length()==0)
				{
				}
				else
				{

					// Data is an object keyed by uid text, one entry per user in the request;
					// walking its names visits every entry whatever its key.
					JSONArray usersInfo_array  =   usersInfo.names();

					LogHelper.logDebug("free", "  usersInfo_array   "+usersInfo_array);



					for(int i=0;i< usersInfo_array.length();i++)
					{

						JSONObject obj  =   usersInfo.getJSONObject(usersInfo_array.getString(i));

						// An entry without LineInfo is skipped instead of failing, so a user with
						// no location data leaves the result untouched.
						if(! ProtocolParser.hasValue(obj,"LineInfo")){continue;}

						JSONObject lineInfo  = obj.getJSONObject("LineInfo");

						if( ProtocolParser.hasValue(lineInfo, "Lat"))
						{
							info.setLat(lineInfo.getDouble("Lat"));

						}
						if( ProtocolParser.hasValue(lineInfo, "Lng"))
						{
							info.setLng(lineInfo.getDouble("Lng"));
						}
						if( ProtocolParser.hasValue(lineInfo, "LastTm"))
						{
							info.setLastTime(lineInfo.getLong("LastTm"));
						}
						if( ProtocolParser.hasValue(lineInfo, "ShowTm"))
						{
							info.setShowTime(lineInfo.getString("ShowTm"));
						}
						if( ProtocolParser.hasValue(lineInfo, "ShowDistance"))
						{
							info.setShowDistance(lineInfo.getString("ShowDistance"));
						}						
						if( ProtocolParser.hasValue(lineInfo, "DisP"))
						{
							// DisP arrives as text. An empty string is skipped, because
							// Double.parseDouble("") throws NumberFormatException, which would
							// reach the catch and turn the whole lookup into status 0. For
							// example, "1.5" becomes 1.5 and "" leaves the parameter unset.
							if(StringUtils.isEmpty((CharSequence) lineInfo.getString("DisP")) ){}else
							{
								info.setDistanceParam(Double.parseDouble(lineInfo.getString("DisP")));
							}

						}						

					}  //fo close

				} // if close


				// Success is recorded only after the loop, so an exception while reading any entry
				// reaches the catch and yields status 0 instead.
				info.setStatus(1);

			}


		} catch (Exception e) {
			// Fields copied before the failure stay in the returned object; status 0 is the only
			// sign the caller gets that they may be incomplete.
			LogHelper.logDebug("free", "getLineInfo  :" + e.toString()); 
			info.setStatus(0);
			e.printStackTrace();
		}

		return info;

	}




	/**
	 * Fetches one page of a user's fans with GETFANSLISTSIMPLE. cursor and count go to
	 * buildFansList, and the reply's Code is stored with setCode next to the parsed contacts.
	 * Status 1 marks success; status 0 marks Result 0 or any exception, including a reply missing
	 * FansList or Code.
	 */
	public static ContactPageData getFansListSimple(int userId, String cursor, int count)
	{
		ContactPageData page = new ContactPageData();
		try {
			String jstr = JsonCommandBuilder.buildFansList(userId, cursor, count);

			JSONObject json = HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.syncServerTime(json);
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
				// FansList is required when Result is not 0; a missing key throws and the page
				// returns with status 0 and no contacts.
				JSONArray jsoncontacts = command_getFansListSimple
						.getJSONArray("FansList");

				// parseFansContacts returns null rather than an empty list for an empty FansList,
				// so a successful page can carry null contacts.
				List<Contact> contacts = parseFansContacts(jsoncontacts);

				// Code is read without a hasValue check, so a success reply that omits it throws.
				// The page then comes back as status 0 and loses the contacts parsed just before.
				String cursor_res = command_getFansListSimple.getString( "Code");

				page.setCode(cursor_res);
				page.setStatus(1);//status 1: success

				page.setContacts(contacts);
			}

		} catch (Exception e) {
			LogHelper.logDebug("free", "getFansListSimple  :" + e.toString()); 
			page.setStatus(0);
			e.printStackTrace();
		}

		return page;

	}
 	
	/**
	 * Fetches one page of a user's friends with GETFRIENDLISTSIMPLE, paged by cursor and count
	 * like getFansListSimple. The friends are parsed by parseContacts(JSONArray), which reads Fuid
	 * and the FirstName1 and LastName1 keys. Unlike the fans call, Code is optional: when hasValue
	 * rejects it, the page still succeeds with the code left unset.
	 */
	public static ContactPageData getFriendListPage(int userId, String cursor, int count) {
		ContactPageData page = new ContactPageData();

		try {
			String jstr = JsonCommandBuilder.buildFriendList(userId, cursor, count);

			JSONObject json = HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl()
					.toString(), jstr);

			// The full response is logged before syncServerTime, so failed replies are logged too.
			LogHelper.logInfo("free", "geFriendListSimple  :" + json.toString()); 
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_getFriendListSimple = command
					.getJSONObject("GETFRIENDLISTSIMPLE");

			int status = command_getFriendListSimple.getInt("Result");
			// Result 0 is the only value treated as failure; any other value goes on to read
			// FriendList.
			if (status == 0)
			{
				page.setStatus(0);
			}
			else
			{
				JSONArray jsoncontacts = command_getFriendListSimple
						.getJSONArray("FriendList");

				// The list is null for an empty FriendList. A malformed friend throws out of
				// parseContacts and turns the whole page into status 0.
				List<Contact> contacts = parseContacts(jsoncontacts);

				if(ProtocolParser.hasValue(command_getFriendListSimple, "Code")){
					String cursor_res = command_getFriendListSimple.getString( "Code");
					page.setCode(cursor_res);
				}
				// Status is set only after the contacts and the optional code were read, so a
				// partly parsed page is never marked as a success.
				page.setStatus(1);//status 1: success

				page.setContacts(contacts);
			}

		} catch (Exception e) {
			LogHelper.logDebug("free", "geFriendListSimple  :" + e.toString()); 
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
		// Runs two requests in sequence. The first lists friends with GETFRIENDLISTSIMPLE, built
		// from userId and lastTime. The second asks GETUSERSINFO for LineInfo and Honour of every
		// friend returned, and applyLineInfo merges them. The page's friend change time comes from
		// FriendCTime in the first reply. An exception in either request, even the second, gives
		// status 0 and drops the contacts.
		ContactSyncPage page = new ContactSyncPage();

		try
		{



			String jstr = JsonCommandBuilder.buildFriendListSinceTime(userId, lastTime);

			JSONObject json = HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.syncServerTime(json);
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
				// parseFriendContacts keeps Fuid only when it is above 0, and returns null for an
				// empty FriendList.
				List<Contact> contacts = parseFriendContacts(jsoncontacts);

				// The location request is skipped for a null or empty list, so an empty sync needs
				// one round trip instead of two.
				if(! (contacts == null || contacts.size()==0 ) )
				{

					// The uid array follows the contacts' order, one slot per contact. A contact
					// whose Fuid was not above 0 contributes whatever getUid returns for an unset
					// uid.
					int[] uids = new int[contacts.size()];

					for(int i=0;i < uids.length ; i++)
					{
						uids[i] = contacts.get(i).getUid();

					}



					// Both labels go in one batch, so every friend's location and honour come back
					// in a single Data object keyed by uid.
					String batch_USERS_STR  =  JsonCommandBuilder.writeBatchGetUsersInfoJson(uids, new String[]{"LineInfo","Honour"}) ;
					JSONObject batch_USERS_json = HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl()
							.toString(), batch_USERS_STR);
					JsonCommandBuilder.syncServerTime(batch_USERS_json);

					JSONObject batch_USERS_command = batch_USERS_json.getJSONObject("Command");

					JSONObject batch_USERS_command_getUserInfo = batch_USERS_command
							.getJSONObject("GETUSERSINFO");

					// A Result other than 1 leaves the friends without location data but still
					// returns them with status 1; only an exception fails the whole page.
					if(batch_USERS_command_getUserInfo.getInt("Result") == 1)
					{
						JSONObject usersInfo = batch_USERS_command_getUserInfo.getJSONObject("Data");

						// applyLineInfo fills the same Contact objects in place and returns the
						// same list, so this assignment keeps the same reference.
						contacts = applyLineInfo( usersInfo,contacts);

					}	


				}

				// FriendCTime is required. It is read with getLong after both requests, so a reply
				// without it throws and the page returns status 0, although the contacts were
				// parsed.
				long time = command_getFriendListSimple
						.getLong("FriendCTime");

				page.setFriendChangeTime(time);
				page.setStatus(1);//status 1: success
				page.setContacts(contacts);
			}

		}
		catch (Exception e)
		{
			LogHelper.logDebug("free", "getFriendListSimple  :" + e.toString()); 
			page.setStatus(0);
			e.printStackTrace();

		}

		return page;

	}
	/**
	 * Copies location, honour and address data from a GETUSERSINFO Data object onto matching
	 * contacts in place, and returns the same list. Each Data entry is matched by the Uid inside
	 * its LineInfo, not by the entry's key. An entry without LineInfo is skipped, and a LineInfo
	 * without Uid matches uid 0. Only the first contact with that uid is updated. JSON errors
	 * propagate, and the work grows as entries times contacts.
	 */
	public static List<Contact>  applyLineInfo( JSONObject data,List<Contact> contacts) throws Exception
	{
		// An empty or null-named Data object leaves every contact unchanged and returns the list
		// as given.
		if ( data.names()==null ||  data.names().length()==0)
		{

		}
		else
		{

			JSONArray usersInfo_array  =   data.names(); 
			LogHelper.logDebug("free", "  usersInfo_array   "+usersInfo_array);

			for(int i=0;i< usersInfo_array.length();i++)
			{

				JSONObject obj  =   data.getJSONObject(usersInfo_array.getString(i));

				if(!ProtocolParser.hasValue(obj,"LineInfo")){continue;}

				JSONObject lineInfo  = obj.getJSONObject("LineInfo");

				// uid starts at 0, so a LineInfo without Uid still runs the inner loop and can
				// match a contact whose uid is 0.
				int uid= 0;	
				if(ProtocolParser.hasValue(lineInfo, "Uid"))
				{
					uid = lineInfo.getInt("Uid");
				}
				for(int j=0;j< contacts.size(); j++ )
				{
					// The first contact with the same uid takes the data, and the break after the
					// updates ends the search; later contacts with that uid stay as they were.
					if(uid == contacts.get(j).getUid())
					{

						if( ProtocolParser.hasValue(lineInfo, "Lat"))
						{
							contacts.get(j).setLat(lineInfo.getDouble("Lat"));
						}
						if( ProtocolParser.hasValue(lineInfo, "Lng"))
						{
							contacts.get(j).setLng(lineInfo.getDouble("Lng"));
						}
						if( ProtocolParser.hasValue(lineInfo, "City"))
						{
							contacts.get(j).setCity(lineInfo.getString("City"));
						}
						if( ProtocolParser.hasValue(lineInfo, "LastTm"))
						{
							contacts.get(j).setLastTm(lineInfo.getLong("LastTm"));
						}						
						// Honour is read from the entry itself, beside LineInfo, not from inside
						// LineInfo. Only element 0 is used: an entry holding [4, 2] sets honour 4,
						// and an empty array leaves honour unchanged.
						if( ProtocolParser.hasValue(obj, "Honour"))
						{

							JSONArray honour =  obj.getJSONArray("Honour");
							if( honour==null || honour.length()==0)
							{

							}
							else
							{
								contacts.get(j).setHonour(honour.getInt(0));
							}
						}		

						// AddrInfo is also read from the entry, not from LineInfo. It is an array
						// of objects, each carrying addr.
						if( ProtocolParser.hasValue(obj, "AddrInfo"))
						{

							JSONArray addr_info = obj.getJSONArray("AddrInfo");



							if(addr_info==null || addr_info.length() == 0)
							{
							}
							else
							{


								// The addresses are joined with ", " in array order, so
								// [{"addr":"North Gate"},{"addr":"Lake Road"}] becomes "North
								// Gate, Lake Road". trim removes only leading and trailing
								// whitespace. An element without addr throws JSONException out of
								// this method.
								int len = addr_info.length(); 

								String add = "";

								for(int k = 0 ;k < len;k ++ )
								{
									// opt returns the raw element without a type check, so an
									// element that is not a JSON object makes the cast throw
									// ClassCastException to the caller.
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

						if( ProtocolParser.hasValue(lineInfo, "ShowTm"))
						{
							contacts.get(j).setShowTime(lineInfo.getString("ShowTm"));
						}
						if( ProtocolParser.hasValue(lineInfo, "ShowDistance"))
						{
							contacts.get(j).setServerDistance(lineInfo.getString("ShowDistance"));
						}		
						// As in getLineInfo, an empty DisP string is skipped because parsing it
						// would throw and abort the whole merge.
						if( ProtocolParser.hasValue(lineInfo, "DisP"))
						{
							if(StringUtils.isEmpty((CharSequence) lineInfo.getString("DisP")) ){}else
							{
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
		// friendRange is created inside the try, so null comes back only if construction itself
		// throws. Every later failure returns the object with whatever fields were already set,
		// and logs the error.
		IntRange friendRange = null;

		try
		{

			friendRange = new IntRange();
			// All ids in cids go into one DELETEFRIENDS_BETA request together with the owner's
			// userId.
			String jstr = JsonCommandBuilder.writeDeleteFriendsBetaJson(userId, cids);

			JSONObject json = HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_deleteFriends = command
					.getJSONObject("DELETEFRIENDS_BETA");

			int result = command_deleteFriends.getInt("Result");
			// Result is stored before ChangeTime is read. A reply with Result 1 but no numeric
			// ChangeTime therefore returns result 1 with the change time unset, because the
			// exception is caught after setResult ran.
			if ( result == 1 )
			{
				friendRange.setResult(result);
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

			LogHelper.logError("free", "deleteFriendBeta    :" + e.toString());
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


		int rs  = -1 ;
		try
		{


			String jstr = JsonCommandBuilder.writeAddBlacklistJson(userId, cids);
			JSONObject json = HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl()
					.toString(), jstr);
			// Both the request and the full reply are logged before time sync or parsing, so a
			// malformed reply is still recorded.
			LogHelper.logInfo("blockFriend", "jstr="+jstr + "\nmJSON="+json.toString());

			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject command_deleteFriends = command
					.getJSONObject("ADDBLACKLIST");

			// Only Result is read; the reply carries no change time that this method passes back.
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
		// status starts at 0 and the catch leaves it there, so a failed request and a server
		// Result of 0 return the same value.
		int status = 0;
		try
		{
			// All five arguments go into the USERREPORT request: tm is a long timestamp, and type
			// and reason are int codes from the caller.
			String jstr = JsonCommandBuilder.writeReportJson(fromUid, toUid, tm, type, reason);
			JSONObject json = HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.syncServerTime(json);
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


		// As in blockFriend, -1 means the request or the parsing threw, and any other value is the
		// DELBLACKLIST Result from the server.
		int rs  = -1 ;
		try
		{

			String jstr = JsonCommandBuilder.writeDelBlacklistJson(userId, cids);
			JSONObject json = HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl()
					.toString(), jstr);

			JsonCommandBuilder.syncServerTime(json);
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

    /**
     * UID_KEY, PRI_KEY and ID_KEY name keys that parseBlockContact and parseResource read. PRI_KEY
     * holds the same text as KEY_PRIORITY, and ID_KEY the same as KEY_ID.
     */
    public static final String UID_KEY = "Uid";
    public static final String PRI_KEY = "Pri";
    public static final String ID_KEY = "Id";

    /**
     * Fetches one page of uid's block list from GETBLACKLIST, using postJson at the API URL. Users
     * is an object keyed by uid text, and each value becomes a BlockContact in the order names()
     * returns. Offset 1 marks success and 0 an exception; a Result other than 1 leaves offset and
     * the blocked list unset.
     */
    public static BlockedContactPage getBlackList(int uid, int offset) {
        final BlockedContactPage contactPage = new BlockedContactPage();
        // The total field receives the requested uid, not a count of blocked users.
        contactPage.setTotal(uid);
        List<BlockContact> blackContactList = new ArrayList<BlockContact>();
        try {
            // offset only selects the page inside the request builder; the page's own offset field
            // is reused as the success flag below.
            String jstr = JsonCommandBuilder.writeGetBlacklistJson(uid, offset);
            JSONObject jsonObject =
                    HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl()
                            .toString(), jstr);
            JsonCommandBuilder.syncServerTime(jsonObject);
            JSONObject obj =
                    jsonObject.getJSONObject("Command")
                            .getJSONObject(
                                    "GETBLACKLIST");
            // The log runs after Command and GETBLACKLIST were read, so a reply missing either
            // throws before anything is logged.
            LogHelper.logInfo("blockFriend", "getBlackList jstr=" + jstr + "\nmJSON=" + jsonObject.toString());
            int result = obj.getInt("Result");
            if (result == 1) {
                JSONObject users = obj.getJSONObject("Users");
                JSONArray arr = users.names();
                // names() is null for an empty Users object. An empty blocked list is then set,
                // and offset still becomes 1.
                if (null != arr) {
                    List<Integer> uids = new ArrayList<Integer>();
                    for (int i = 0; i < arr.length(); i++) {
                        // getInt parses each key's text as a number, so "1024" gives 1024; a
                        // non-numeric key throws and the page returns with offset 0. Each id is
                        // then turned back into text to fetch its entry.
                        uids.add(arr.getInt(i));
                    }
                    for (int id : uids) {
                        BlockContact c =
                                parseBlockContact(users.getJSONObject(String
                                        .valueOf(id)));
                        blackContactList.add(c);
                    }
                }
                contactPage.setBlocked(blackContactList);
                contactPage.setOffset(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            contactPage.setOffset(0);
        }
        return contactPage;
    }

    /**
     * Fetches the GETRESOURCE items for the window from stm to etm, passing loadMorePosition
     * through to the request. ResList entries become ResourceInfo items through parseResource, and
     * ResDisabled supplies a list of disabled ids. Type 1 marks success and 0 an exception. A
     * Result other than 1 leaves type unset and neither list attached.
     */
    public static ViewItemList getResourceList(int stm, int etm,
            List<Integer> loadMorePosition) {

        final ViewItemList mask = new ViewItemList();
        final List<ResourceInfo> items = new ArrayList<ResourceInfo>();
        final List<Integer> disableBanners = new ArrayList<Integer>();

        try {
            String jstr = JsonCommandBuilder.writeGetResourceJson(stm, etm, loadMorePosition);
            JSONObject jsonObject = HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl()
                    .toString(), jstr);
            JsonCommandBuilder.syncServerTime(jsonObject);
            JSONObject mObject = jsonObject.getJSONObject("Command")
                    .getJSONObject("GETRESOURCE");
            LogHelper.logDebug("getResourceList", "" + mObject.toString());
            int result = mObject.getInt("Result");
            if (result == 1) {
                // ResList is read with getJSONArray, so a success reply without it throws and
                // yields type 0; an empty array is accepted and gives no items.
                JSONArray activityJobs = mObject.getJSONArray("ResList");
                if (null != activityJobs
                        && activityJobs.length() != 0) {
                    for (int i = 0; i < activityJobs.length(); i++) {
                        ResourceInfo item = parseResource(activityJobs.optJSONObject(i));
                        items.add(item);
                    }
                }
                // ResDisabled is required as well. When it is missing, the catch sets type 0 and
                // the items parsed above are dropped.
                JSONArray disableJobs = mObject.getJSONArray("ResDisabled");
                if (null != disableJobs && disableJobs.length() != 0) {
                    for (int i = 0; i < disableJobs.length(); i++) {
                        disableBanners.add(disableJobs.getInt(i));
                    }
                }
                // Both lists are attached only after both arrays were read, so a caller never sees
                // one list filled and the other missing.
                mask.setItems(items);
                mask.setIds(disableBanners);
                mask.setType(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mask.setType(0);
        }
        return mask;
    }

    /**
     * Copies four keys into setters with other names: Uid goes to setStatus, NickName to setPhone,
     * HeadPic to setName and Tm to setBlockTime. Code that reads a BlockContact must use the
     * matching getters. A key that fails hasValue leaves its field unset, and a value of the wrong
     * type throws to getBlackList.
     */
    public static BlockContact parseBlockContact(JSONObject contact)
            throws Exception {
        BlockContact mContact = new BlockContact();
        if (ProtocolParser.hasValue(contact, UID_KEY))
            mContact.setStatus(contact.getInt(UID_KEY));
        if (ProtocolParser.hasValue(contact, "NickName"))
            mContact.setPhone(contact.getString("NickName"));
        if (ProtocolParser.hasValue(contact, "HeadPic"))
            mContact.setName(contact.getString("HeadPic"));
        if (ProtocolParser.hasValue(contact, "Tm"))
            mContact.setBlockTime(contact.getLong("Tm"));
        return mContact;
    }

    /**
     * Maps one ResList entry: Id to resId, Url, Stm to the start time, Etm to the end time, Type,
     * and Pri to priority. Stm and Etm are read as longs and the numbers as ints, so a non-numeric
     * value throws to getResourceList and fails the whole list.
     */
    public static ResourceInfo parseResource(JSONObject contact)
            throws Exception {
        ResourceInfo mResourceInfo = new ResourceInfo();

        if (ProtocolParser.hasValue(contact, ID_KEY))
            mResourceInfo.setResId(contact.getInt(ID_KEY));
        if (ProtocolParser.hasValue(contact, "Url"))
            mResourceInfo.setUrl(contact.getString("Url"));
        if (ProtocolParser.hasValue(contact, "Stm"))
            mResourceInfo.setStartTime(contact.getLong("Stm"));
        if (ProtocolParser.hasValue(contact, "Etm"))
            mResourceInfo.setEndTime(contact.getLong("Etm"));
        if (ProtocolParser.hasValue(contact, "Type"))
            mResourceInfo.setType(contact.getInt("Type"));
        if (ProtocolParser.hasValue(contact, "Pri"))
            mResourceInfo.setPriority(contact.getInt(PRI_KEY));
        return mResourceInfo;
    }

    /**
     * @param userObject
     *            user object
     * @param isConciseResponse
     *            true: less information
     * @return the parsed contact, or null on error
     */
    public static Contact parseContact(JSONObject userObject,
            boolean isConciseResponse) {
        // The log runs before the try, so a null userObject throws NullPointerException to the
        // caller instead of returning null.
        LogHelper.logDebug("userInfo_obj", userObject.toString());
        try {
            Contact contact = new Contact();
            // Uid is read without a check. An object without a numeric Uid throws, and the catch
            // returns null for the whole contact.
            contact.setUid(userObject.getInt("Uid"));
            // userId
            if (ProtocolParser.hasValue(userObject,
                    "UserId")) {
                // UserId arrives Base64 encoded. The decoded bytes go through
                // ByteArrayTransformer.transform and become a String in the platform default
                // charset. Text that is not valid Base64 makes decode throw
                // IllegalArgumentException, and the contact becomes null.
                contact.setUserId(new String(ByteArrayTransformer.transform(Base64
                        .decode(userObject
                                .getString("UserId"),
                                Base64.DEFAULT))));
            }

            Name name = new Name();
            // FirstName and LastName are trimmed, so " Ann " becomes "Ann"; the array parsers
            // further down do not trim FirstName1 and LastName1.
            if (ProtocolParser.hasValue(userObject, "FirstName")) {
                name.setFirstName(userObject.getString("FirstName").trim());
            }

            if (ProtocolParser.hasValue(userObject, "LastName")) {
                name.setLastName(userObject.getString("LastName").trim());
            }

            // When Name.toString() yields an empty string, the display name falls back to
            // AppUtils.maskString of the decoded UserId; otherwise the joined name is used.
            if ("".equals(name.toString())) {
                contact.setFinalName(AppUtils.maskString(contact.getUserId()));
            } else {
                contact.setFinalName(name.toString());
            }

            if (ProtocolParser.hasValue(userObject, "Initialization")) {
                contact.setInitialization(userObject
                        .getInt("Initialization"));
            } else {
                // Initialization defaults to 0 when absent, so the field is always set after a
                // successful parse.
                contact.setInitialization(0);
            }
            // headPic
            if (ProtocolParser.hasValue(userObject,
                    "HeadPic")) {
                contact.setHeadPic(userObject
                        .getString("HeadPic"));
            }
            
            // TelCode is kept as text, so any leading zeros or plus sign stay as sent.
            if (ProtocolParser.hasValue(userObject, "TelCode")) {
                contact.setTelcode(userObject.getString("TelCode"));
            }

            // oauth platform's uid
            contact.setOauthApiId(new ConcurrentHashMap<Integer, Long>());
            if (ProtocolParser.hasValue(userObject,
                    "WeiboUid")) {
                // An empty string is skipped. Any other text must be numeric, because getLong
                // throws on text such as "abc" and the whole contact becomes null.
                if (!"".equals(userObject
                        .getString("WeiboUid"))) {
                    contact.getOauthApiId().put(3,
                            userObject
                                    .getLong("WeiboUid"));
                }
            }
            if (ProtocolParser.hasValue(userObject,
                    "FacebookUid")) {
                if (!"".equals(userObject
                        .getString("FacebookUid"))) {
                    contact.getOauthApiId().put(
                            6,
                            userObject
                                    .getLong("FacebookUid"));
                }
            }

            if (ProtocolParser.hasValue(userObject, "Birthday")) {
                String origin = userObject.getString("Birthday");
                // An empty Birthday is skipped. A non-empty one goes to DateUtils.parseDate, and a
                // value it rejects with an exception makes the contact null.
                if (null != origin && !"".equals(origin))
                    contact.setBirthDate(DateUtils.parseDate(origin));
            }


            if (ProtocolParser
                    .hasValue(userObject, "Sex")) {
                // Sex, Job, Marriage, LookingFor, School and Honour are read with getInt and must
                // be numeric. Pet, Eat, Smoke, Religion and Educ below are read as text and
                // parsed.
                contact.setGender(userObject.getInt("Sex"));
            }

            if (ProtocolParser.hasValue(userObject,
                    "Sign")) {
                contact.setDescription(userObject
                        .getString("Sign"));
            }
          
            if (ProtocolParser.hasValue(userObject, "Job")) {
                contact.setEmployment(userObject.getInt("Job"));
            }

            // ViewCount
            if (ProtocolParser.hasValue(userObject,
                    "VNum")) {
                // VNum is read as a long for the view count, and XPid below also as a long.
                contact.setViewCount(userObject
                        .getLong("VNum"));
            }
            
            // MiriliaId
            if (ProtocolParser.hasValue(userObject,
                    "XPid")) {
                contact.setMiriliaId(userObject
                        .getLong("XPid"));
            }
          
            // Status
            if (ProtocolParser.hasValue(userObject, "Status")) {
                contact.setStatus(userObject.getInt("Status"));
            }
            
            // School
            if (ProtocolParser.hasValue(userObject, "School")) {
                contact.setSchool(userObject.getInt("School"));
            }
            
            // Honour
            if (ProtocolParser.hasValue(userObject, "Honour")) {
                contact.setHonour(userObject.getInt("Honour"));
            }
            
            // HBackGround
            if (ProtocolParser.hasValue(userObject, "HBackGround")) {
                // HBackGround is stored as the raw string from the reply.
                contact.setBackGround(userObject.getString("HBackGround"));
            }
            
            // MARRIAGE
            if (ProtocolParser.hasValue(userObject,
                    "Marriage")) {
                contact.setAffectionState(userObject
                        .getInt("Marriage"));
            }

            // PET
            if (ProtocolParser.hasValue(userObject, "Pet")
                    && !TextUtils.isEmpty(userObject
                            .getString("Pet"))) {
                // Pet is read as text and parsed, so both 2 and "2" give 2. An empty string is
                // skipped, while other non-numeric text throws NumberFormatException and makes the
                // contact null. Eat, Smoke, Religion and Educ follow the same rule.
                contact.setPetState(Integer.parseInt(userObject
                        .getString("Pet")));
            }

            // EAT
            if (ProtocolParser.hasValue(userObject, "Eat")
                    && !TextUtils.isEmpty(userObject
                            .getString("Eat"))) {
                contact.setDietaryState(Integer.parseInt(userObject
                        .getString("Eat")));
            }

            // PWDEXISTS
            if (ProtocolParser.hasValue(userObject, "PwdExists")
                    && !TextUtils.isEmpty(userObject
                            .getString("PwdExists"))) {
                // PwdExists passes the empty-string test and is then read with getInt, so numeric
                // text works and anything else fails the whole parse.
                contact.setPwdExists(userObject
                        .getInt("PwdExists"));
            }

            // SMOKE
            if (ProtocolParser.hasValue(userObject, "Smoke")
                    && !TextUtils.isEmpty(userObject
                            .getString("Smoke"))) {
                contact.setSmokeState(Integer.parseInt(userObject
                        .getString("Smoke")));
            }

            // RELIGION
            if (ProtocolParser.hasValue(userObject,
                    "Religion")
                    && !TextUtils.isEmpty(userObject
                            .getString("Religion"))) {
                // Integer.valueOf gives a boxed value that is unboxed for the setter; the result
                // equals Integer.parseInt's.
                contact.setReligionState(Integer.valueOf(userObject
                        .getString("Religion")));
            }

            // EDUC
            if (ProtocolParser.hasValue(userObject, "Educ")
                    && !TextUtils.isEmpty(userObject
                            .getString("Educ"))) {
                contact.setEducationState(Integer.valueOf(userObject
                        .getString("Educ")));
            }

            // LOOKING_FOR
            if (ProtocolParser.hasValue(userObject,
                    "LookingFor")) {
                // LookingFor has no empty-string guard, unlike Pet through Educ, so an empty value
                // throws and the contact becomes null.
                contact.setLookingforState(userObject
                        .getInt("LookingFor"));
            }

            // FacebookInfo
            if (ProtocolParser.hasValue(userObject,
                    "FacebookInfo")
                    && !TextUtils.isEmpty(userObject
                            .getString("FacebookInfo"))) {
                // FacebookInfo holds JSON as text, so it is parsed into a new JSONObject before
                // toFacebookInfo; text that is not a JSON object throws and the contact becomes
                // null.
                contact.setFacebookInfo(com.mirilia.model.contacts.FacebookInfo.toFacebookInfo(new JSONObject(userObject
                        .getString("FacebookInfo"))));
            }

            LogHelper.logInfo("PublicAccount", "userInfo_obj=" + userObject.toString());
          //public account
            if (ProtocolParser.hasValue(userObject,
                    "UTP")) {
                // UTP is logged and stored as given, with no range check here.
                int utp = userObject.getInt("UTP");
                LogHelper.logInfo("PublicAccount", "utp=" + utp);
                contact.setUtp(utp);
            }
            if (ProtocolParser.hasValue(userObject,
                    "Fans")) {
                // Fans, Feeds and Follows are objects whose count sits under num.
                // parseFriendContacts reads the same keys as plain numbers. A missing num throws
                // and the contact becomes null.
                JSONObject j = userObject.getJSONObject("Fans");
                LogHelper.logInfo("num", "fansnum : " + j.toString());
                contact.setFansNum(j.getInt("num"));
            }
            if (ProtocolParser.hasValue(userObject,
                    "Feeds")) {
                JSONObject j = userObject.getJSONObject("Feeds");
                LogHelper.logInfo("num", "feedsnum : " + j.toString());
                contact.setFeedNum(j.getInt("num"));
            }
            if (ProtocolParser.hasValue(userObject,
                    "Follows")) {
                JSONObject j = userObject.getJSONObject("Follows");
                LogHelper.logInfo("num", "follownum : " + j.toString());
                contact.setFollowingNum(j.getInt("num"));
            }

            // if request concise contact info, skip json properties
            if (!isConciseResponse) {
                // RegisterTime is read only in the full form. getUserInfoBeta asks for that form,
                // while getUserInfoMore, getUserInfoList and getUserInfoBase pass true and skip
                // it.
                if (ProtocolParser.hasValue(userObject,
                        "RegisterTime")) {
                    contact.setRegisterTime(userObject
                            .getInt("RegisterTime"));
                }
            }
            return contact;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("free", "getUserInfo  :" + e.getMessage());
        }
        // Reached only through the catch, so an error in any single field discards the whole
        // contact.
        return null;
    }

    /**
     * parse user's footprints data
     * 
     * @param locale_JSONArray
     *            footprint array
     * @return the parsed footprints, empty on error
     */
    public static List<LocaleBean> parseFootPrints(JSONArray locale_JSONArray) {
        // A null or empty array returns the empty list without logging. An exception part way
        // keeps the entries already added, so the list can be partial.
        List<LocaleBean> mFootPrintsList = new ArrayList<LocaleBean>();
        if (locale_JSONArray != null && locale_JSONArray.length() != 0) {
            try {
                LogHelper.logDebug("getFootPrint",
                        "JSONArray  :" + locale_JSONArray.toString());

                for (int i = 0; i < locale_JSONArray.length(); i++) {
                    JSONObject localObject = locale_JSONArray.optJSONObject(i);
                    LocaleBean locale = new LocaleBean();
                    if (ProtocolParser.hasValue(localObject,
                            "Country")) {
                        // Country becomes the locale code and Flag its label, both kept as text.
                        locale.setCode(localObject
                                .getString("Country"));
                    }

                    if (ProtocolParser.hasValue(localObject,
                            "Flag")) {
                        locale.setLabel(localObject
                                .getString("Flag"));
                    }

                    mFootPrintsList.add(locale);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logDebug("getFootPrint",
                        "getUserInfo  :" + e.getMessage());
            }
        }

        return mFootPrintsList;
    }

    /**
     * parse user's visitors data
     * 
     * @param visitorObj_JSONArray
     *            visitor array
     * @return the parsed visitors, empty on error
     */
    public static List<HistoryItem> parseVisitors(JSONArray visitorObj_JSONArray) {
        // Maps each visitor entry: Uid to index, HeadPic to name, NickName to note and Tm to
        // timestamp. getVisitorList later reads index back as the visitor's uid. An exception part
        // way keeps the visitors already added.
        List<HistoryItem> mVisitors = new ArrayList<HistoryItem>();
        if (null != visitorObj_JSONArray && visitorObj_JSONArray.length() != 0) {
            try {
                LogHelper.logInfo("getVisitorInfo",
                        "JSONArray  :" + visitorObj_JSONArray.toString());

                for (int i = 0; i < visitorObj_JSONArray.length(); i++) {
                    JSONObject visitorObj_Temp = visitorObj_JSONArray
                            .optJSONObject(i);
                    HistoryItem visitor_temp = new HistoryItem();
                    if (ProtocolParser.hasValue(visitorObj_Temp,
                            "Uid")) {
                        visitor_temp.setIndex(visitorObj_Temp
                                .getInt("Uid"));
                    }

                    if (ProtocolParser.hasValue(visitorObj_Temp,
                            "HeadPic")) {
                        visitor_temp.setName(visitorObj_Temp
                                .getString("HeadPic"));
                    }

                    if (ProtocolParser.hasValue(visitorObj_Temp,
                            "NickName")) {
                        visitor_temp.setNote(visitorObj_Temp
                                .getString("NickName"));
                    }

                    if (ProtocolParser.hasValue(visitorObj_Temp,
                            "Tm")) {
                        visitor_temp.setTimestamp(visitorObj_Temp
                                .getLong("Tm"));
                    }
                    mVisitors.add(visitor_temp);

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.logDebug("getFootPrint",
                        "getUserInfo  :" + e.getMessage());
            }
        }

        return mVisitors;
    }

    /**
     * parse the Visit Cnt
     *
     * @param json2String
     *
     * @return the week info, or null if absent
     */
    public static PagingInfo parseVisitedCount(JSONObject json2String, int startTime) {
        // Data is keyed by uid text, and startTime serves as that key: 1024 looks up "1024". null
        // is returned when the object is null, when the key or WeekInfo is absent, or when parsing
        // throws.
        PagingInfo item = null;
        try {
            if (null != json2String && ProtocolParser.hasValue(json2String, String.valueOf(startTime))) {
                JSONObject visitObj = json2String.getJSONObject(String.valueOf(startTime));
                if (null != visitObj && ProtocolParser.hasValue(visitObj, "WeekInfo")) {
                    JSONObject weekInfo = visitObj.getJSONObject("WeekInfo");

                    int num = 0;
                    if (ProtocolParser.hasValue(weekInfo, "Num")) {
                        num = weekInfo.getInt("Num");
                    }

                    int level = 0;
                    if (ProtocolParser.hasValue(weekInfo, "HotLevel")) {
                        level = weekInfo.getInt("HotLevel");
                    }

                    // PagingInfo carries the weekly visit count in pageIndex and the hot level in
                    // pageSize. Either value stays 0 when its field is absent.
                    item = new PagingInfo();
                    item.setPageIndex(num);
                    item.setPageSize(level);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logDebug("getVisitedCntInfo", "getVisitedCntInfo  :" + e.getMessage());
        }

        return item;
    }
    

    /**
     * parse the honour
     *
     * @param honour_JSONObject
     *
     * @return the first honour, or -1 if absent
     */
    public static int parseHonour(JSONObject honour_JSONObject, int honourId) {
        // honourId is the uid key into Data. The first Honour element is read as text and parsed,
        // so 5 and "5" both give 5. -1 remains when the object, the key, Honour or the element is
        // missing, or when the text is not a number.
        int item = -1;
        try {
            if (null != honour_JSONObject && ProtocolParser.hasValue(honour_JSONObject, String.valueOf(honourId))) {
                JSONObject honourObj = honour_JSONObject.getJSONObject(String.valueOf(honourId));
                if (null != honourObj && ProtocolParser.hasValue(honourObj, "Honour")) {
                    JSONArray honourArray = honourObj.getJSONArray("Honour");

                    if (null != honourArray && honourArray.length() != 0) {
                        item = Integer.parseInt(honourArray.getString(0));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * 修改用户信息
     * 
     * @param changestr
     * @return null on error
     */
    public static ColorRgb editUserInfoBeta(Contact changestr) {
        // Sends the edited contact through EDITUSERINFO_BETA and packs the answer into a ColorRgb:
        // green carries Result and, on Result 1, blue carries ChangeTime. null means an exception,
        // including a success reply without a numeric ChangeTime, because the catch resets mColor.
        ColorRgb mColor = null;
        try {
            mColor = new ColorRgb();
            String jstr = JsonCommandBuilder.buildEditUserInfo(changestr);
            JSONObject jsonObject = HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl()
                    .toString(), jstr);
            JsonCommandBuilder.syncServerTime(jsonObject);
            JSONObject obj = jsonObject.getJSONObject("Command")
                    .getJSONObject("EDITUSERINFO_BETA");

            int result = obj.getInt("Result");
            if (result == 1) {
                mColor.setGreen(Integer.valueOf(result));
                mColor.setBlue(obj.getInt("ChangeTime"));
            } else {
                mColor.setGreen(Integer.valueOf(result));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Green may already hold Result here, but the whole object is discarded, so callers
            // only see null.
            mColor = null;
            LogHelper.logError("free", "editUserInfoBeta  :" + e.getMessage());
        }
        return mColor;
    }

     /**
     * 修改用户信息
     * 
     * @param changeType
     * @param changestr
     * @return the server's result code, 0 on error
     */
    public static int editUserInfo(int changeType, String changestr) {
            // Sends one field change, built by buildEditBackground from changeType and changestr,
            // and returns the EDITUSERINFO_BETA Result. 0 is returned both for a server Result of
            // 0 and for any exception.
            int result = 0;
        try {
            
            String jstr = JsonCommandBuilder.buildEditBackground(changeType, changestr);
            JSONObject jsonObject = HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl()
                    .toString(), jstr);
            JsonCommandBuilder.syncServerTime(jsonObject);
            JSONObject obj = jsonObject.getJSONObject("Command")
                    .getJSONObject("EDITUSERINFO_BETA");

            result = obj.getInt("Result");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * H_BACKGROUND repeats HBACKGROUND, LOGOUT repeats COMMAND_LOGOUT, TYPE repeats Type and
     * length repeats KEY_FEED_LENGTH; either name in a pair gives the same text.
     */
    public static final String H_BACKGROUND = "HBackGround";

    public static final String LOGOUT = "LOGOUT";

    public static final String length = "Len";

    public static final String TYPE = "Type";

    public static final String DATA = "data";

    /**
     * Sends one request holding two commands, EDITUSERINFO_BETA for the head picture and ADDFEED
     * for the feed, both built from headPicPath, feed and skey. Both results are read from the
     * same Command object into a PushStatus. A missing command or Result throws, and null is
     * returned even if the head picture result was already read. This request goes to the server
     * URL.
     */
    public static PushStatus changeHeadPicAndPushFeed(String headPicPath, Feed feed, String skey) {

	try {

	    PushStatus pushStatus = new PushStatus();

	    String jstr = JsonCommandBuilder.buildChangeHeadPicAndFeed(headPicPath, feed, skey);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(),
		    jstr);
	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject changeHeadPicAndPushFeed = commandObj
		    .getJSONObject("EDITUSERINFO_BETA");

	    int headPicStatus = changeHeadPicAndPushFeed.getInt("Result");

	    if (headPicStatus == 1) {

		pushStatus.setHeadPicStatus(headPicStatus);
	    } else {

		pushStatus.setHeadPicStatus(Integer.valueOf(headPicStatus));
	    }

	    // ADDFEED is read after the head picture result, so a reply carrying only
	    // EDITUSERINFO_BETA throws here and the whole call returns null.
	    int pushFeedResult = commandObj.getJSONObject("ADDFEED")
		    .getInt("Result");

	    if (pushFeedResult == 1) {

		pushStatus.setPushFeedResult(pushFeedResult);

	    } else {

		pushStatus.setPushFeedResult(Integer.valueOf(pushFeedResult));
	    }

	    LogHelper.logDebug("changeHeadPicAndPushFeed", "changeHeadPicAndPushFeedResult  :"
		    + pushStatus);

	    return pushStatus;

	} catch (Exception e) {

	    e.printStackTrace();

	    LogHelper.logDebug("changeHeadPicAndPushFeed", "changeHeadPicAndPushFeed  :"
		    + e.getMessage());

	}

	return null;

    }

    /**
     * Sends one combined request and reads three replies from it: GETUSERINFO_BETA for the
     * contact, GETFOOTPRINT for visited places and GETUSERSINFO for location data merged into that
     * contact. All three command objects are required; a missing one throws, and null is returned
     * with everything parsed so far discarded. ctx is used only by
     * ContactUtils.fillContactDetails.
     */
    public static PushFeedDetail getUserInfoBeta(int usernumOrLinker, String type, Context ctx) {

	PushFeedDetail pushFeedDetail = new PushFeedDetail();

	try {

	    // usernumOrLinker and type both go to buildUserInfo, and the request is logged before it
	    // is sent.
	    String jstr = JsonCommandBuilder.buildUserInfo(usernumOrLinker, type);

	    LogHelper.logInfo("GetUserInfoBetaResult", "--- jstr --- " + jstr);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);
	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject getuserinfoObj = commandObj.getJSONObject("GETUSERINFO_BETA");

	    LogHelper.logDebug("GetUserInfoBetaResult", "--- commandObj --- " + commandObj.toString());

	    int getuserinfoResult = getuserinfoObj.getInt("Result");

	    if (getuserinfoResult == 1) {

		pushFeedDetail.setResultCode(getuserinfoResult);
		// ChangeTime is required on success and stored as the detail's index; a missing one throws
		// and the method returns null.
		pushFeedDetail.setIndex(getuserinfoObj.getInt(CHANGE_TIME));

		// The full form is parsed, RegisterTime included. parseContact returns null for a
		// malformed user, and the location merge below is then skipped.
		pushFeedDetail.setContact(parseContact(getuserinfoObj.getJSONObject("UserInfo"), false));

	    } else {

		pushFeedDetail.setResultCode(getuserinfoResult);
	    }

	    // GETFOOTPRINT must be present even when the user lookup failed, otherwise the method
	    // returns null.
	    JSONObject getFootPrintObj = commandObj.getJSONObject("GETFOOTPRINT");

	    int footprintResult = getFootPrintObj.getInt("Result");

	    // Footprints are attached only for Result 1; otherwise entries stay unset.
	    if (footprintResult == 1) {

		pushFeedDetail.setEntries(parseFootPrints(getFootPrintObj.getJSONArray("FootPrint")));

	    }

	    JSONObject getUsersInfoObj = commandObj.getJSONObject("GETUSERSINFO");

	    LogHelper.logDebug("GetUserInfoBetaResult", getUsersInfoObj.toString());

	    int getUsersInfoResult = getUsersInfoObj.getInt("Result");

	    if (getUsersInfoResult == 1) {

		// The merge needs a parsed contact. Without one, GETUSERSINFO is still read, but its data
		// goes unused.
		if (pushFeedDetail.getContact() != null) {
		    // applyLineInfo works on lists, so the contact is wrapped in a one-element list. It
		    // matches by the Uid inside LineInfo, so data for any other uid is left out.
		    List<Contact> myContacts = new ArrayList<Contact>();
		    myContacts.add(pushFeedDetail.getContact());
		    myContacts = applyLineInfo(getUsersInfoObj.getJSONObject("Data"),
			    myContacts);

		    // fillContactDetails runs on the merged contact before it is stored back, so the
		    // returned detail holds the enriched object.
		    ContactUtils.fillContactDetails(myContacts.get(0), ctx);

		    pushFeedDetail.setContact(myContacts.get(0));
		}
	    }

	    return pushFeedDetail;

	} catch (Exception e) {

	    e.printStackTrace();

	    LogHelper.logError("free", "getUserInfoBeta   :" + e.getMessage());

	}

	return null;
    }


    /**
     * 获取被访问次数
     * */
    public static FeedPage getVisitedNum(int usernum) {

	// Reads three replies from one request, each applied only when its Result is 1:
	// GETVISITEDNUM's Num goes into timestamp, GETFOOTPRINT into entries, and GETUSERSINFO Data
	// into the visit info plus a count from parseHonour. An exception leaves the fields already
	// set and returns the partial page.
	FeedPage feedPage = new FeedPage();

	try {

	    String jstr = JsonCommandBuilder.buildUserHonourInfo(usernum);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject getVisitedObj = commandObj.getJSONObject("GETVISITEDNUM");

	    LogHelper.logDebug("getVisitedNum", commandObj.toString());

	    int getuserinfoResult = getVisitedObj.getInt("Result");

	    if (getuserinfoResult == 1) {

		// The visit count travels in FeedPage's timestamp field, so readers must take it from
		// there.
		feedPage.setTimestamp(getVisitedObj.getInt("Num"));

	    }

	    // GETFOOTPRINT is required after the visit count; a missing one throws and leaves the page
	    // with only the count.
	    JSONObject getFootPrintObj = commandObj.getJSONObject("GETFOOTPRINT");

	    int footprintResult = getFootPrintObj.getInt("Result");

	    if (footprintResult == 1) {

		feedPage.setEntries(parseFootPrints(getFootPrintObj.getJSONArray("FootPrint")));

	    }

	    JSONObject getUsersInfoObj = commandObj.getJSONObject("GETUSERSINFO");

	    int getUsersInfoResult = getUsersInfoObj.getInt("Result");

	    if (getUsersInfoResult == 1) {
		// usernum is the key into Data for both helpers. parseVisitedCount yields null and
		// parseHonour -1 when that user's entry lacks the data.
		feedPage.setVisitInfo(parseVisitedCount(getUsersInfoObj.getJSONObject("Data"), usernum));
		feedPage.setCount(parseHonour(getUsersInfoObj.getJSONObject("Data"), usernum));
	    }


	} catch (Exception e) {

	    e.printStackTrace();

	}

	return feedPage;

    }

    /**
     * 获取随访列表
     *
     * @param getContactinfo
     *            是否同时获取联系人信息
     * */
    public static ContactSync getVisitorList(int type, int timestamp, long CTime,final boolean getContactinfo) {
	// totalCount carries the GETLASTVISITERS Result and is forced to 0 on any failure, so callers
	// test it for 1. On success, items holds the visitors. With getContactinfo true, a second
	// request fetches their profiles into contacts, and each visit time is copied onto its
	// contact.
	ContactSync contactsync = new ContactSync();
	try {
	    // type, timestamp and CTime go to buildLastVisitors; the request is logged before sending
	    // and the full reply after.
	    String jstr = JsonCommandBuilder.buildLastVisitors(type, timestamp, CTime);

	    LogHelper.logDebug("VisitorListInfo", "jstr up " + jstr);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    LogHelper.logInfo("VisitorListInfo", "jstr dowm " + jsonObj.toString());

	    JSONObject lastvisiterObj = commandObj.getJSONObject("GETLASTVISITERS");

	    // The variable named length holds the command's Result, not a count.
	    int length = lastvisiterObj.getInt("Result");

	    contactsync.setTotalCount(length);

	    if (length == 1) {

		// Time is read before Users, so a success reply without Time throws and the catch resets
		// totalCount to 0.
		contactsync.setSyncTime(lastvisiterObj.getLong("Time"));

		List<HistoryItem> historyItemList = parseVisitors(lastvisiterObj.getJSONArray("Users"));

		// With no visitors the empty items are still set, even when getContactinfo is true, and no
		// second request is made.
		if (!ValidationUtils.isEmpty(historyItemList)) {

		    if (getContactinfo) {
			// One uid per history item, in list order.
			int length1 = historyItemList.size();
			int[] uids = new int[length1];
			for (int i = 0; i < historyItemList.size(); i++) {
			    uids[i] = historyItemList.get(i).getIndex();

			    LogHelper.logDebug("VisitorListInfo", " uids[" + i + "] " + uids[i]);
			}
			// getUserInfoList returns null after an exception and leaves out users without
			// BaseInfo, so there can be fewer contacts than visitors.
			ArrayList<Contact> getContactList = getUserInfoList(uids);

			if (ValidationUtils.isEmpty(getContactList)) {

			    // With no contacts back, totalCount drops to 0, but the items are still attached
			    // just after this branch.
			    contactsync.setTotalCount(0);
			} else {
			    // 把访问时间合并到对应的联系人
			    for (int i = 0, j = uids.length; i < j; i++) {
				// Contacts are matched by uid, because getUserInfoList may return them in another
				// order or leave some out.
				Contact tempContact = null;
				// The scan does not break, so if two contacts share a uid the later one wins. Each
				// visitor costs a full pass over the contacts: 20 visitors and 20 contacts make
				// 400 comparisons.
				for (Contact candidate : getContactList) {
				    if (candidate.getUid() == uids[i]) {
					tempContact = candidate;
				    }
				}

				// Only a positive visit time replaces lastTm, so a visitor without Tm keeps the
				// LastTm that getUserInfoList read from LineInfo.
				if (tempContact != null && historyItemList.get(i).getTimestamp() > 0) {

				    tempContact.setLastTm(historyItemList.get(i).getTimestamp());

				}

			    }

			    contactsync.setContacts(getContactList);
			}

		    }
		    contactsync.setItems(historyItemList);
		} else {
		    contactsync.setItems(historyItemList);

		}

	    } else {

		contactsync.setTotalCount(0);

	    }

	} catch (Exception e) {

	    e.printStackTrace();
	    contactsync.setTotalCount(0);
	}

	return contactsync;

    }

    /**
     * 获取消息配置
     * */
    public static MessageConfigList getMessageConfig() {
	// Fetches GETCONFIG and returns a MessageConfigList whose version field carries Result. On
	// Result 1, Time becomes the timestamp and List is parsed into configs. null means an
	// exception, including a success reply without Time or List; an empty List gives null configs.
	MessageConfigList contactEntryList = null;
	try {

	    contactEntryList = new MessageConfigList();

	    String jstr = JsonCommandBuilder.buildMessageConfig();

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject parObject = commandObj.getJSONObject("GETCONFIG");

	    int getinfoObj = parObject.getInt("Result");

	    if (getinfoObj == 1) {
		contactEntryList.setVersion(getinfoObj);
		contactEntryList.setTimestamp(parObject.getLong("Time"));
		// parseMessageConfigs returns null for an empty List, so a successful reply can carry null
		// configs.
		contactEntryList.setConfigs(parseMessageConfigs(parObject.getJSONArray("List")));
	    } else {

		contactEntryList.setVersion(getinfoObj);

	    }

	} catch (Exception e) {

	    e.printStackTrace();

	    LogHelper.logError("free", "getMessageConfig   :" + e.getMessage());

	    contactEntryList = null;

	}

	return contactEntryList;
    }

    /**
     * 推荐好友 获取列表
     * */
    public static ContactEntryList getPushFriends(int code) {

	// Fetches PUSHFRIENDS for code and returns a ContactEntryList whose total field carries
	// Result. On Result 1, List becomes contact cards through parseUserSummaries. null means an
	// exception, and an empty List gives null entries.
	ContactEntryList contactEntryList = null;
	try {

	    contactEntryList = new ContactEntryList();

	    String jstr = JsonCommandBuilder.buildPushFriends(code);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject parObject = commandObj.getJSONObject("PUSHFRIENDS");

	    int getinfoObj = parObject.getInt("Result");

	    if (getinfoObj == 1) {
		contactEntryList.setTotal(getinfoObj);
		contactEntryList.setEntries(parseUserSummaries(parObject.getJSONArray("List")));
	    } else {

		contactEntryList.setTotal(getinfoObj);

	    }

	} catch (Exception e) {

	    e.printStackTrace();

	    LogHelper.logError("free", "getPushFriends   :" + e.getMessage());

	    contactEntryList = null;

	}

	return contactEntryList;

    }

    /**
     * 获取push服务号列表
     * */
    public static ServicePushTimesTamp getServiceList(int type, int changeTime) {

	// Builds the request with writeGetServerJson from type, changeTime and an empty third
	// argument, and leaves the whole reply to JsonCommandBuilder.parseServicePushTimesTamp. This
	// method makes no syncServerTime call of its own. null means the request or that parser threw.
	ServicePushTimesTamp servepushts = null;

	try {

	    String jstr = JsonCommandBuilder.writeGetServerJson(type, changeTime, "");

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);
	    // Only the request is logged, through logSafely, after the post has returned.
	    LogHelper.logSafely(jstr);
	    servepushts = JsonCommandBuilder.parseServicePushTimesTamp(jsonObj);

	} catch (Exception e) {

	    LogHelper.logError("free", "getServiceList " + e.getMessage());
	    e.printStackTrace();

	}

	return servepushts;

    }

    /**
     * 获取未读新消息条数
     * */
    public static PagingInfo getFeedUnReadCount(int type, long changetime) {

	// Builds the request from type and changetime with an empty third argument, and leaves reading
	// the reply to JsonCommandBuilder.parseFeedUnReadCount. null means the request or the parse
	// threw.
	PagingInfo pagingInfo = null;
	try {

	    String jstr = JsonCommandBuilder.writeGetNewFeedNumJson(type, changetime, "");

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    pagingInfo = JsonCommandBuilder.parseFeedUnReadCount(jsonObj);
	} catch (Exception e) {

	    LogHelper.logError("free", "getFeedUnReadCount" + e.getMessage());
	    e.printStackTrace();

	}

	return pagingInfo;

    }

    /**
     * 操作修改密码
     **/
    public static String setPassword(int type, String originpassword, String repassword) {
	// Sends type, the old password and the new one through writeAlterPasswordJson, and returns the
	// string that parseSetPasswordResult derives from the reply; null means an exception. Only the
	// parsed result is logged, not the passwords.
	String successOrNot = null;
	try {

	    String jstr = JsonCommandBuilder.writeAlterPasswordJson(type, originpassword, repassword);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    successOrNot = JsonCommandBuilder.parseSetPasswordResult(jsonObj);

	    LogHelper.logDebug("free", "setPassword  " + successOrNot);

	} catch (Exception e) {

	    LogHelper.logError("free", "setPassword " + e.toString());

	    e.printStackTrace();

	}

	return successOrNot;

    }

    /**
     * 批量加好友
     **/
    public static ContactRange batchAddFriend(int type, String skey, List<Contact> contactList) {

    // range stays null only if the constructor throws; later failures return it with whatever
    // fields were already set.
    ContactRange range = null;

	try {

	    range = new ContactRange();

	    LogHelper.logDebug("free", "batchAddFriend " + System.currentTimeMillis());

	    // type, skey and all contacts to add go into a single ADDFRIEND_BETA request.
	    String jstr = JsonCommandBuilder.writeBatchAddFriendJson(type, skey, contactList);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    List<Contact> contactsList = new ArrayList<Contact>();

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject friendObj = commandObj.getJSONObject("ADDFRIEND_BETA");

	    final int result = friendObj.getInt("Result");

	    // On Result 1, start carries Result, end the ChangeTime and contacts the parsed
	    // FriendList; otherwise only start is set. A success reply without ChangeTime throws after
	    // start was set, and the contacts are left unattached.
	    if (result == 1) {
		range.setStart(result);
		contactsList = parseFriendContacts(friendObj.getJSONArray("FriendList"));
		range.setStart(result);
		final int ChangeTime = friendObj.getInt(CHANGE_TIME);
		range.setEnd(ChangeTime);
		range.setContacts(contactsList);
	    } else {
		range.setStart(result);
	    }

	} catch (Exception e) {
	    LogHelper.logError("free", "batchAddFriend " + e.toString());
	    e.printStackTrace();
	}

	return range;

    }

    /**
     * Sends a friend request to usernum with timestap and requestMsg and returns the
     * FRIEND_REQUEST Result boxed as an Integer. 0 is returned both for a server 0 and for any
     * exception, never null.
     */
    public static Integer friendRequest(final int usernum, long timestap, String requestMsg) {
	Integer integer = 0;

	try {

	    String jstr = JsonCommandBuilder.writeFriendRequestJson(usernum, timestap, requestMsg);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject frindRequestObj = commandObj.getJSONObject("FRIEND_REQUEST");

	    int result = frindRequestObj.getInt("Result");

	    integer = result;

	} catch (Exception e) {
	    LogHelper.logError("free", "friendRequest " + e.toString());
	    e.printStackTrace();
	}

	return integer;
    }

    /**
     * Returns null on failure. A null from parseChangeLinkerToFriend also ends here, because
     * getLabel throws and the catch resets the result.
     */
    public static CodeLabel changeLinkerToFriend(String linker, String skey, String friendTO) {

	CodeLabel codeLabel = null;

	try {

	    String jstr = JsonCommandBuilder.writeChangeLinkerToFriendJson(linker, skey, friendTO);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    // The reply goes to parseChangeLinkerToFriend; this method makes no syncServerTime call of
	    // its own.
	    codeLabel = JsonCommandBuilder.parseChangeLinkerToFriend(jsonObj);

	    LogHelper.logDebug("free", "changeLinkerToFriend  " + codeLabel.getLabel());

	} catch (Exception e) {
	    LogHelper.logError("free", "changeLinkerToFriend " + e.toString());
	    e.printStackTrace();
	    codeLabel = null;
	}

	return codeLabel;

    }

    /**
     * 查看Notification消息
     **/
    public static NoticeList getNotificationList(int UserNum, long changeTime) {

	// Fetches GETNOTIFICTIONLIST and builds a NoticeList: total 0 for Result "0" or any exception,
	// total 1 with the notices otherwise. Any reply that reaches the command object also stores
	// its ipoint_rate in shared preferences, before the result is checked.
	NoticeList noticeList = new NoticeList();

	Vector<Notice> items = new Vector<Notice>();

        try {

	    // The request is built from UserNum with an empty second argument and logged through
	    // logSafely.
	    String jstr = JsonCommandBuilder.buildNotificationList(UserNum, "");

            LogHelper.logSafely(jstr);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject notificationObj = commandObj.getJSONObject("GETNOTIFICTIONLIST");

	    // Result is compared as text, so only the string "0" counts as failure; on this platform
	    // getString also turns a numeric 0 into "0".
	    String result = notificationObj.getString("Result");
            // optString gives "" when ipoint_rate is absent, so a reply without it overwrites any
            // stored rate with an empty string, even for Result "0".
            String ipoint_rate = notificationObj.optString("ipoint_rate");
            SharedPrefs.putString(AppApplication.getInstance(), "ipoint_rate",ipoint_rate);

	    if ("0".equals(result)) {

		noticeList.setTotal(0);

	    } else {

		// Notice must be an array on success; a missing one throws and the list ends with total 0.
		JSONArray noticeArray = notificationObj.getJSONArray("Notice");

		for (int i = 0; i < noticeArray.length(); i++) {

		    Notice notice = new Notice();

		    // Each element is cast to JSONObject. A non-object element throws ClassCastException,
		    // and total becomes 0 for the whole list, with the notices already parsed discarded.
		    JSONObject notificationObj2 = (JSONObject) noticeArray.opt(i);

		    LogHelper.logInfo("notificationSynch", "notificationObj = " + notificationObj2);

                    if(ProtocolParser.hasValue(notificationObj2,"ToUid"))
                        notice.setToUid(notificationObj2.getString("ToUid"));

                    if(ProtocolParser.hasValue(notificationObj2,"FromUid"))
                        notice.setFromUid(notificationObj2.getString("FromUid"));

                    // FromUserId is decoded the same way as UserId in parseContact: Base64, then
                    // ByteArrayTransformer.transform, then the platform charset.
                    if(ProtocolParser.hasValue(notificationObj2,"FromUserId"))
                        notice.setFromUserId(new String(ByteArrayTransformer.transform(Base64.decode(notificationObj2.getString("FromUserId"),Base64.DEFAULT))));

                    if(ProtocolParser.hasValue(notificationObj2,"HeadPic"))
                        notice.setHeadPic(notificationObj2.getString("HeadPic"));

                    if(ProtocolParser.hasValue(notificationObj2,"Type"))
                        notice.setType(notificationObj2.getString("Type"));

		    // adv_url notices take their note from Cont and all other types from Note; equals is
		    // called on getType(), so the Type key read just above decides which field is used.
		    if (notice.getType().equals("adv_url")) {

                        if(ProtocolParser.hasValue(notificationObj2,"Cont"))
		            notice.setNote(notificationObj2.getString("Cont"));

		    } else {
                        if(ProtocolParser.hasValue(notificationObj2,"Note"))
                            notice.setNote(notificationObj2.getString("Note"));
		    }

		    Name name = new Name();

                    if(ProtocolParser.hasValue(notificationObj2,"FirstName"))
                        name.setFirstName(notificationObj2.getString("FirstName"));

                    if (ProtocolParser.hasValue(notificationObj2,"LastName"))
                        name.setLastName(notificationObj2.getString("LastName"));

		    // With no name parts, the decoded FromUserId becomes the display name; it stays unset
		    // if FromUserId was absent too.
		    if ("".equals(name.toString())) {

			notice.setName(notice.getFromUserId());

		    } else {

			notice.setName(name.toString());
		    }

                    // DateLine and ChangeTime are kept as text, not converted to numbers, so
                    // callers parse them as needed.
                    if (ProtocolParser.hasValue(notificationObj2,"DateLine"))
                        notice.setDateLine(notificationObj2.getString("DateLine"));

                    if (ProtocolParser.hasValue(notificationObj2,"ChangeTime"))
                        notice.setChangeTime(notificationObj2.getString("ChangeTime"));

                    items.add(notice);

		}
		// total 1 marks success even when the Notice array was empty.
		noticeList.setTotal(1);
		noticeList.setNotices(items);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    noticeList.setTotal(0);
	}

	return noticeList;

    }

    /**
     * Asks GETISREGISTER about UID and returns the Result as text. Failures come back as text too:
     * an IOException leaves "socketError", any other exception gives "Error", so callers must
     * check for those strings as well as the server's values. The second argument only goes to
     * writeIsRegisterJson; the reply key read is always the literal.
     */
    public static String isRegistered(String UID, String GETISREGISTER) {

	String currentStatus = "socketError";

	try {

	    String jstr = JsonCommandBuilder.writeIsRegisterJson(UID, GETISREGISTER);

	    JSONObject jsonObj = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

	    JsonCommandBuilder.syncServerTime(jsonObj);

	    JSONObject commandObj = jsonObj.getJSONObject("Command");

	    JSONObject notificationObj = commandObj.getJSONObject("GETISREGISTER");

	    currentStatus = notificationObj.getString("Result");

	} catch (IOException e) {

	} catch (Exception e) {
	    LogHelper.logDebug("free", e.toString());
	    currentStatus = "Error";
	}

	return currentStatus;

    }

    public static final String lastFoots = "lastfoots";

    /**
     * 获取域名列表
     */
    public static DomainList getDomainList2() {
        // Fetches the domain list through the SSL domain of the active Domain. One Domain per
        // language under ping becomes the base object, and every other section is attached to the
        // Domain of the same language or dropped for languages missing from ping. Count 1 marks
        // success; count 0 marks Result "0" or any exception. The returned list follows HashMap
        // iteration order, not reply order.
        LogHelper.logDebug("ContactWebService", "getDomainList()");
        DomainList domainList = new DomainList();
        JSONObject result = null;
        // The map is keyed by language name, and only the ping section adds keys, so a reply
        // without ping returns count 1 with an empty domain list.
        Map<String, Domain> domainMap = new HashMap<String, Domain>();

        try {
            String cmd = JsonCommandBuilder.buildDomainList();
            String server = DomainCache.getActiveDomain().getSslDomain().toString();

            result = HttpClient2.post(server, cmd);
            // The full reply is logged through logSafely before time sync.
            LogHelper.logSafely(result.toString());

            JsonCommandBuilder.syncServerTime(result);

            result = result.getJSONObject("Command");
            result = result.getJSONObject("GETDOMAINLISTBETA");

            // Result is compared as text, so only "0" counts as failure and any other value
            // proceeds to DomainList.
            if ("0".equals(result.getString("Result"))) {
                domainList.setCount(0);
            } else {
                JSONObject domain = null;
                JSONObject domainlist = null;
                JSONObject hostItem = null;
                JSONArray domains = null;
                Domain managedDomain = null;
                domainlist = result.getJSONObject("DomainList");
            	System.out.println("-------------------------->>> "+domainlist.toString());
                // ping服务地址列表
                if (ProtocolParser.hasValue(domainlist, "ping")) {
                    LogHelper.logDebug("ContactWebService", "PING != null");
                    domain = domainlist.getJSONObject("ping");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        managedDomain = null;
                        // For each language under ping, every host entry builds a new Domain, but
                        // only the last one built is put into domainMap. An array of three hosts
                        // stores the third, with domain type 2, its index.
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    managedDomain = new Domain();
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain.setDomainType(i);
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        // Without a Port key the port comes from the scheme: https
                                        // gives "443" and any other scheme "80", so
                                        // {"Scheme":"http","Host":"h"} ends with port "80". Every
                                        // section below repeats this rule.
                                        if (managedDomain.getScheme().equals("https")) {
                                            managedDomain.setPort("443");
                                        } else {
                                            managedDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain.setPath(hostItem.getString("Path"));
                                    }
                                    // Language is recorded on the ping Domain only; the sections
                                    // below rely on the map key instead.
                                    managedDomain.setLanguage(languageName.getString(j));
                                }
                            }
                            // The put runs once per language name, after that language's array has
                            // been walked.
                            domainMap.put(languageName.getString(j), managedDomain);
                        }
                    }
                }
                // 主域名
                if (ProtocolParser.hasValue(domainlist, "main")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_MAIN != null");
                    domain = domainlist.getJSONObject("main");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        // As with ping, each language keeps only the last MainDomain built from
                        // its array.
                        Domain.MainDomain managedDomain2 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain2 = new Domain.MainDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain2.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain2.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain2.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain2.getScheme().equals("https")) {
                                            managedDomain2.setPort("443");
                                        } else {
                                            managedDomain2.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain2.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            // The main section is attached to the ping Domain of the same
                            // language; a language absent from ping is skipped without a log.
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setMainDomain(managedDomain2);
                            }
                        }
                    }
                }
                // 图片读取地址列表
                if (ProtocolParser.hasValue(domainlist, "img_read")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_IMAEGREAD != null");
                    domain = domainlist.getJSONObject("img_read");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.ImageReadDomain managedDomain3 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain3 = new Domain.ImageReadDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain3.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain3.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain3.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain3.getScheme().equals("https")) {
                                            managedDomain3.setPort("443");
                                        } else {
                                            managedDomain3.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain3.setPath(hostItem.getString("Path"));
                                    } else {
                                        // img_read is the only section that sets a default path: a
                                        // host entry without Path gets "/", while the other
                                        // sections leave the path unset.
                                        managedDomain3.setPath("/");
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                // Attached with setImageReadDomain to the ping Domain of the same
                                // language.
                                managedDomain.setImageReadDomain(managedDomain3);
                            }
                        }
                    }
                }
                // 图片上传地址列表
                if (ProtocolParser.hasValue(domainlist, "img_upload")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_IMG_UPLOAD != null");
                    // img_upload entries become ImageUploadDomain objects and are attached with
                    // setImageUploadDomain; several entries per language leave the last one.
                    domain = domainlist.getJSONObject("img_upload");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.ImageUploadDomain managedDomain4 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain4 = new Domain.ImageUploadDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain4.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain4.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain4.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain4.getScheme().equals("https")) {
                                            managedDomain4.setPort("443");
                                        } else {
                                            managedDomain4.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain4.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setImageUploadDomain(managedDomain4);
                            }
                        }
                    }
                }
                // 消息地址列表
                if (ProtocolParser.hasValue(domainlist, "message")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_MESSAGE != null");
                    // message entries become MessageDomain objects attached with setMessageDomain,
                    // using the same scheme-based port default.
                    domain = domainlist.getJSONObject("message");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.MessageDomain managedDomain5 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain5 = new Domain.MessageDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain5.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain5.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain5.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain5.getScheme().equals("https")) {
                                            managedDomain5.setPort("443");
                                        } else {
                                            managedDomain5.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain5.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setMessageDomain(managedDomain5);
                            }
                        }
                    }
                }
                // 网页交互
                if (ProtocolParser.hasValue(domainlist, "web")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_WEB != null");
                    // web entries become WebDomain objects attached with setWebDomain; only the
                    // last entry per language survives.
                    domain = domainlist.getJSONObject("web");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.WebDomain managedDomain6 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain6 = new Domain.WebDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain6.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain6.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain6.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain6.getScheme().equals("https")) {
                                            managedDomain6.setPort("443");
                                        } else {
                                            managedDomain6.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain6.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setWebDomain(managedDomain6);
                            }
                        }
                    }
                }
                // 学校
                if (ProtocolParser.hasValue(domainlist, "school")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_SCHOOL != null");
                    // school entries become SchoolDomain objects attached with setSchoolDomain.
                    domain = domainlist.getJSONObject("school");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.SchoolDomain managedDomain7 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain7 = new Domain.SchoolDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain7.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain7.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain7.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain7.getScheme().equals("https")) {
                                            managedDomain7.setPort("443");
                                        } else {
                                            managedDomain7.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain7.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setSchoolDomain(managedDomain7);
                            }
                        }
                    }
                }
                // 统计
                if (ProtocolParser.hasValue(domainlist, "statistical")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_STATISTICAL != null");
                    // statistical entries become StatisticalDomain objects attached with
                    // setStatisticalDomain.
                    domain = domainlist.getJSONObject("statistical");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.StatisticalDomain managedDomain8 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain8 = new Domain.StatisticalDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain8.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain8.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain8.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain8.getScheme().equals("https")) {
                                            managedDomain8.setPort("443");
                                        } else {
                                            managedDomain8.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain8.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setStatisticalDomain(managedDomain8);
                            }
                        }
                    }
                }
                // 游戏统计
                if (ProtocolParser.hasValue(domainlist, "game_statistic")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_GAME_STATISTIC != null");
                    // game_statistic entries become Game_StatisticDomain objects attached with
                    // setGameStatisticDomain.
                    domain = domainlist.getJSONObject("game_statistic");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.Game_StatisticDomain managedDomain9 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain9 = new Domain.Game_StatisticDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain9.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain9.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain9.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain9.getScheme().equals("https")) {
                                            managedDomain9.setPort("443");
                                        } else {
                                            managedDomain9.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain9.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setGameStatisticDomain(managedDomain9);
                            }
                        }
                    }
                }
                // 打开gps
                if (ProtocolParser.hasValue(domainlist, "gps_open")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_GPS_OPEN != null");
                    // gps_open entries become GPS_OpenDomain objects attached with
                    // setGpsOpenDomain.
                    domain = domainlist.getJSONObject("gps_open");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.GPS_OpenDomain managedDomain10 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain10 = new Domain.GPS_OpenDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain10.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain10.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain10.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain10.getScheme().equals("https")) {
                                            managedDomain10.setPort("443");
                                        } else {
                                            managedDomain10.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain10.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setGpsOpenDomain(managedDomain10);
                            }
                        }
                    }
                }

                if (ProtocolParser.hasValue(domainlist, "img_boot")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_IMG_BOOT != null");
                    // img_boot entries become Img_BootDomain objects attached with
                    // setImgBootDomain; this section has no language-level log line.
                    domain = domainlist.getJSONObject("img_boot");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.Img_BootDomain managedDomain11 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain11 = new Domain.Img_BootDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain11.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain11.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain11.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain11.getScheme().equals("https")) {
                                            managedDomain11.setPort("443");
                                        } else {
                                            managedDomain11.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain11.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setImgBootDomain(managedDomain11);
                            }
                        }
                    }
                }
                // 主域名SSL检测
                if (ProtocolParser.hasValue(domainlist, "main-ssl-check")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_MAIN_SSL != null");
                    // main-ssl-check entries become MainSSLDomain objects attached with
                    // setMainSslDomain, and each attachment is logged with the object.
                    domain = domainlist.getJSONObject("main-ssl-check");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.MainSSLDomain managedDomain12 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain12 = new Domain.MainSSLDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain12.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain12.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain12.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain12.getScheme().equals("https")) {
                                            managedDomain12.setPort("443");
                                        } else {
                                            managedDomain12.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain12.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                LogHelper.logDebug("ContactWebService", "setMainSSLDomain() ");
                                LogHelper.logDebug("ContactWebService", "setMainSSLDomain() ! islog():" + managedDomain12);
                                managedDomain.setMainSslDomain(managedDomain12);
                            }
                        }
                    }
                }
                // 优惠券使用说明
                if (ProtocolParser.hasValue(domainlist, "coupon_help")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_COUPON_HELP != null");
                    // coupon_help entries become CouponHelpDomain objects attached with
                    // setCouponHelpDomain.
                    domain = domainlist.getJSONObject("coupon_help");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.CouponHelpDomain couponHelpDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    couponHelpDomain = new Domain.CouponHelpDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        couponHelpDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        couponHelpDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        couponHelpDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (couponHelpDomain.getScheme().equals("https")) {
                                            couponHelpDomain.setPort("443");
                                        } else {
                                            couponHelpDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        couponHelpDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setCouponHelpDomain(couponHelpDomain);
                            }
                        }
                    }
                }
                // 热点问题列表
                if (ProtocolParser.hasValue(domainlist, "hot_problems")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_HOT_PROBLEM != null");
                    // hot_problems entries become HotProblemDomain objects attached with
                    // setHotProblemDomain.
                    domain = domainlist.getJSONObject("hot_problems");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.HotProblemDomain hotProblemDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    hotProblemDomain = new Domain.HotProblemDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        hotProblemDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        hotProblemDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        hotProblemDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (hotProblemDomain.getScheme().equals("https")) {
                                            hotProblemDomain.setPort("443");
                                        } else {
                                            hotProblemDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        hotProblemDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setHotProblemDomain(hotProblemDomain);
                            }
                        }
                    }
                }

                // 会员申请链接地址
                if (ProtocolParser.hasValue(domainlist, "member_apply_link")) {
                    LogHelper.logDebug("ContactWebService", "PAY_RESULT_LINK != null");
                    // member_apply_link entries become MemberConfigDomain objects attached with
                    // setMemberApplyDomain.
                    domain = domainlist.getJSONObject("member_apply_link");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.MemberConfigDomain memberConfigDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    memberConfigDomain = new Domain.MemberConfigDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        memberConfigDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        memberConfigDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        memberConfigDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (memberConfigDomain.getScheme().equals("https")) {
                                            memberConfigDomain.setPort("443");
                                        } else {
                                            memberConfigDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        memberConfigDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setMemberApplyDomain(memberConfigDomain);
                            }
                        }
                    }
                }

                // 支付结果链接
                if (ProtocolParser.hasValue(domainlist, "pay_result_link")) {
                    LogHelper.logDebug("ContactWebService", "PAY_RESULT_LINK != null");
                    // pay_result_link entries become PayResultLinkDomain objects attached with
                    // setPayResultLinkDomain.
                    domain = domainlist.getJSONObject("pay_result_link");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.PayResultLinkDomain payResultLinkDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    payResultLinkDomain = new Domain.PayResultLinkDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        payResultLinkDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        payResultLinkDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        payResultLinkDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (payResultLinkDomain.getScheme().equals("https")) {
                                            payResultLinkDomain.setPort("443");
                                        } else {
                                            payResultLinkDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        payResultLinkDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setPayResultLinkDomain(payResultLinkDomain);
                            }
                        }
                    }
                }

                // 充值规则
                if (ProtocolParser.hasValue(domainlist, "recharge_rule")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_RECHARGE_RULE != null");
                    // recharge_rule entries become RechargeRuleDomain objects attached with
                    // setRechargeRuleDomain.
                    domain = domainlist.getJSONObject("recharge_rule");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.RechargeRuleDomain rechargeRuleDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    rechargeRuleDomain = new Domain.RechargeRuleDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        rechargeRuleDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        rechargeRuleDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        rechargeRuleDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (rechargeRuleDomain.getScheme().equals("https")) {
                                            rechargeRuleDomain.setPort("443");
                                        } else {
                                            rechargeRuleDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        rechargeRuleDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setRechargeRuleDomain(rechargeRuleDomain);
                            }
                        }
                    }
                }

                // 二维码检测
                if (ProtocolParser.hasValue(domainlist, "check_qrcode")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_CHECK_QRCODE != null");
                    // check_qrcode entries become plain Domain objects, not a subtype, attached
                    // with setPayCodeDomain2.
                    domain = domainlist.getJSONObject("check_qrcode");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain managedDomain13 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain13 = new Domain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain13.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain13.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain13.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain13.getScheme().equals("https")) {
                                            managedDomain13.setPort("443");
                                        } else {
                                            managedDomain13.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain13.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setPayCodeDomain2(managedDomain13);
                            }
                        }
                    }
                }

                // 应用网页域名
                if (ProtocolParser.hasValue(domainlist, "app_web")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_APP_WEB != null");
                    // app_web entries become plain Domain objects attached with setNormalDomain2.
                    domain = domainlist.getJSONObject("app_web");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain appWebDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    appWebDomain = new Domain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        appWebDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        appWebDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        appWebDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (appWebDomain.getScheme().equals("https")) {
                                            appWebDomain.setPort("443");
                                        } else {
                                            appWebDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        appWebDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setNormalDomain2(appWebDomain);
                            }
                        }
                    }
                }

                // 应用网页SSL域名
                if (ProtocolParser.hasValue(domainlist, "app_web_ssl")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_APP_WEB_SSL != null");
                    // app_web_ssl entries become plain Domain objects attached with
                    // setNormalDomainSsl.
                    domain = domainlist.getJSONObject("app_web_ssl");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain appWebSslDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    appWebSslDomain = new Domain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        appWebSslDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        appWebSslDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        appWebSslDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (appWebSslDomain.getScheme().equals("https")) {
                                            appWebSslDomain.setPort("443");
                                        } else {
                                            appWebSslDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        appWebSslDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setNormalDomainSsl(appWebSslDomain);
                            }
                        }
                    }
                }

                // 付款码使用规则
                if (ProtocolParser.hasValue(domainlist, "paycodeuse_rule")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_PAYCODE_RULE != null");
                    // paycodeuse_rule entries become PayCodeRuleDomain objects attached with
                    // setPayCodeRuleDomain.
                    domain = domainlist.getJSONObject("paycodeuse_rule");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.PayCodeRuleDomain payCodeRuleDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    payCodeRuleDomain = new Domain.PayCodeRuleDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        payCodeRuleDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        payCodeRuleDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        payCodeRuleDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (payCodeRuleDomain.getScheme().equals("https")) {
                                            payCodeRuleDomain.setPort("443");
                                        } else {
                                            payCodeRuleDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        payCodeRuleDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setPayCodeRuleDomain(payCodeRuleDomain);
                            }
                        }
                    }
                }
                
                // 商户异议
                if (ProtocolParser.hasValue(domainlist, "business_objection")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_BUSINESS_OBJECTION != null");
                    // business_objection entries are built as HotProblemDomain objects held in a
                    // Domain variable, and attached with setBusinessObjectionDomain.
                    domain = domainlist.getJSONObject("business_objection");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain hotProblemDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    hotProblemDomain = new Domain.HotProblemDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        hotProblemDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        hotProblemDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        hotProblemDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (hotProblemDomain.getScheme().equals("https")) {
                                            hotProblemDomain.setPort("443");
                                        } else {
                                            hotProblemDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        hotProblemDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setBusinessObjectionDomain(hotProblemDomain);
                            }
                        }
                    }
                }
                
                
                
                // Values are copied out of the HashMap, so their order follows the hashing of the
                // language names, not the reply.
                List<Domain> domainsList = new ArrayList<Domain>();
                for (Map.Entry<String, Domain> entry : domainMap.entrySet()) {
                    domainsList.add(entry.getValue());
                }
                // Count 1 is set only after every section was attached; an exception in any
                // section reaches the catch and discards all of them.
                domainList.setCount(1);
                domainList.setDomains(domainsList);
              
            }
        } catch (Exception e) {
            // Any exception, including a section that is not an object or an array as expected,
            // gives count 0 with no domains set, and nothing is logged.
            domainList.setCount(0);
        }

        return domainList;
    }

	/**
	 * Parses a FriendList array into contacts, one per element in array order. Returns null, not
	 * an empty list, for a null or empty array. JSON errors propagate, so one malformed friend
	 * fails the whole call. It reads FirstName1 and LastName1, not FirstName and LastName.
	 */
	public static List<Contact> parseContacts(JSONArray jsonArray) throws Exception {
		List<Contact> list = null;
		if (jsonArray == null || jsonArray.length() == 0) {
			return list;
		}
		
		list = new ArrayList<Contact>();
		for (int i = 0; i < jsonArray.length(); i++) 
		{			
			Contact contact = new Contact();
			// opt returns the raw element, cast without a check, so a non-object element throws
			// ClassCastException.
			JSONObject json = (JSONObject) jsonArray.opt(i);
	
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FriendId")) {
				// FriendId is read as a long and Fuid as an int, giving two separate ids on the
				// same contact.
				contact.setFriendId(json.getLong("FriendId"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Fuid")) {
				contact.setUid(json.getInt("Fuid"));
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
			

			
			Name name = new Name();
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FirstName1")) {
				name.setFirstName(json.getString("FirstName1"));
			}
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "LastName1")) {
				name.setLastName(json.getString("LastName1"));
			}
			// The fallback display name is the decoded UserId as it is, whereas parseContact masks
			// it; if FuserId was absent too, the name is whatever getUserId returns.
			if ("".equals(name.toString())) {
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
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Job")) {
				contact.setEmployment(json.getInt("Job"));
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
				// RegisterTime arrives as date-time text and is stored in milliseconds through
				// DateUtils.parseDateTime.
				contact.setRegisterTime(DateUtils.parseDateTime(json.getString("RegisterTime")).getTime());
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Marriage")) {
				// Marriage, Pet, Eat, Smoke, Religion, Educ and LookingFor are read with getInt,
				// so an empty string throws here and fails the whole list, while parseContact
				// skips empty Pet through Educ values.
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
	 * Parses a FansList array the same way as parseContacts(JSONArray), with two differences: the
	 * uid comes from FansUid, and the boolean ToAllowMyFeed sets allowFeed. Each element is logged
	 * in full. Returns null for a null or empty array; errors propagate.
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
				// ToAllowMyFeed is read with getBoolean, so a value that is not a boolean throws
				// and fails the whole list.
				contact.setAllowFeed(json.getBoolean("ToAllowMyFeed"));
			}
			
			
			Name name = new Name();
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FirstName1")) {
				name.setFirstName(json.getString("FirstName1"));
			}
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "LastName1")) {
				name.setLastName(json.getString("LastName1"));
			}
			if ("".equals(name.toString())) {
				// As in parseContacts, the unmasked decoded UserId is the fallback display name.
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
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Job")) {
				contact.setEmployment(json.getInt("Job"));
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
	 * Parses a FriendList array into contacts for the sync and batch-add paths. It takes Fuid only
	 * when its integer value is above 0, reads the view count from Vnum with a lower-case n, and
	 * reads Fans, Feeds and Follows as plain numbers. Returns null for a null or empty array;
	 * errors propagate.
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
				
			// Fuid is read as text and parsed first, so "0" and "-3" leave the uid unset while
			// "57" sets 57; text that is not a number throws NumberFormatException out of the
			// whole call.
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Fuid")&&Integer.parseInt(json.getString("Fuid"))>0) {
				contact.setUid(json.getInt("Fuid"));
				
			}
			
			// userId
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FuserId")) {
				contact.setUserId(new String(ByteArrayTransformer.transform(Base64
						.decode(json.getString("FuserId"),
								Base64.DEFAULT))));
				
				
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
			if ("".equals(name.toString())) {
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
				// Vnum with a lower-case n is the key here; a reply using VNum leaves the view
				// count unset.
				contact.setViewCount(json.getLong("Vnum"));
			}
			
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "XPid")) {
				contact.setMiriliaId(json.getLong("XPid"));
			}
		
			
			//honour
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Honour")) {
				// Honour is a single number here, while applyLineInfo reads an array under the
				// same key.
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
				// Pet and Eat skip empty strings before parsing, as parseContact does; the other
				// numeric keys in this method use getInt directly.
				if(!TextUtils.isEmpty(json.getString("Pet"))){
				contact.setPetState(Integer.parseInt(json.getString("Pet")));
			}
			}
			//dietary
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "Eat")) {
				if(!TextUtils.isEmpty(json.getString("Eat"))){
				contact.setDietaryState(Integer.valueOf(json.getString("Eat")));
			}
			}
			if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "FacebookInfo")) {
				// FacebookInfo holds JSON text that is parsed only when non-empty; malformed text
				// throws out of the whole list.
				if(!StringUtils.isEmpty((CharSequence) json.getString("FacebookInfo"))){
					contact.setFacebookInfo(com.mirilia.model.contacts.FacebookInfo.toFacebookInfo(new JSONObject(json.getString("FacebookInfo"))));
				}
				
			}
			
			//utp
		    if (com.mirilia.utils.json.ProtocolParser.hasValue(json, "UTP")) {
				contact.setUtp(json.getInt("UTP"));
			}
		    // These counts are plain numbers here, while parseContact expects objects with num
		    // under the same keys.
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
	  * Maps a PUSHFRIENDS List into ContactCards: UserName to title, HeadPic to subtitle, Id to
	  * type and IdType to status. Returns null for a null or empty array. A non-numeric Id or
	  * IdType throws to getPushFriends, which then returns null.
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
	  * Maps a GETCONFIG List into MessageConfig rows: Id, Frequency, PlatId as resource, PlatName
	  * as resource name, Switch as the switch flag, Atts, Stm as the message time and Cont as
	  * content. Returns null for a null or empty array; errors propagate to getMessageConfig.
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
		        	// Id is read as a long, while Frequency, PlatId and Switch are read as ints.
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
			// Null or empty input returns without touching CSConstants.
			if (jsonString == null || "".equals(jsonString)) {
				return;
			}
			try {

				// Each key is copied into a static CSConstants field only when present, so absent
				// keys keep the values from an earlier call, and every reader of those fields sees
				// the change. Text that is not a JSON object is logged and changes nothing.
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
		  * Fetches GETHEADERS for uid through postJson and returns up to eight header strings in
		  * reply order. An empty list comes back for a Result other than 1 or any failure; strings
		  * added before an exception stay in the list.
		  */
		 public static ArrayList<String> fetchAvatarList(int uid) {
				
				ArrayList<String> headers = new ArrayList<String>();
				
				long tsCid = uid;
				try {
					String cmd = JsonCommandBuilder.buildHeaders(tsCid);				
					
					JSONObject mJSON = HttpClient2.postJson(
							DomainCache.getActiveDomain().getServiceUrl().toString(),
							cmd);
					LogHelper.logDebug("getAvatarList", "mJSON" + mJSON);
					JsonCommandBuilder.syncServerTime(mJSON);
					
					JSONObject json = mJSON.getJSONObject("Command").getJSONObject("GETHEADERS");
					// SUCCESS
					int result = json.getInt("Result");	
			
					if(result == 1) {
						// Headers must be an array on success; a missing key throws and the list
						// stays empty.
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


	/**
	 * Logs the session out with LOGOUT for uid and dtoken. code is 1 for Result 1 and 0 otherwise;
	 * Message and PwdNull are then read for every reply, PwdNull into total. If either is missing,
	 * the exception is caught after code was set, so code can be 1 with no message.
	 */
	public static ApiResult logout(long uid, String dtoken) {
		ApiResult item = new ApiResult();
		try {
			JSONObject json;
			String jsonstring = JsonCommandBuilder.buildLogout(uid, dtoken);
			json = HttpClient2.post(DomainCache.getActiveDomain().getApiUrl()
					.toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(json);
			json = json.getJSONObject("Command").getJSONObject("LOGOUT");
			int result = json.getInt("Result");
			if (result == 1) {
				item.setCode(1);
			} else {
				item.setCode(0);
			}
			item.setMessage(json.getString("Message"));
			// PwdNull is required and read as an int into the total field.
			item.setTotal(json.getInt("PwdNull"));
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free", "logout  :" + e.getMessage());
		}
		return item;
	}

	/**
	 * Sends a position with two strings, r and info, through SETUSERLOCATION; longitude comes
	 * before latitude in the parameters. On a Result other than 0, it stores the reply's Model in
	 * the shared CSConstants.FUNCTION_PERMISSION and returns Result. It returns 0 for Result 0 or
	 * any exception.
	 */
	public static int setUserLocation(long uid, float lng, float lat, String r,
			String info) {
		int result = 0;
		JSONObject mJSON;
		try {
			String jsonstring = JsonCommandBuilder.buildSetLocation(uid, lng,
					lat, r, info);
			mJSON = HttpClient2.post(DomainCache.getActiveDomain().getApiUrl()
					.toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(mJSON);
			LogHelper.logInfo("FUNCTION_PERMISSION",
					"setUserLocation  FUNCTION_PERMISSION mJSON: "
							+ mJSON.toString());
			JSONObject jsonTmp = mJSON.getJSONObject("Command").getJSONObject(
					"SETUSERLOCATION");
			int resultCode = jsonTmp.getInt("Result");
			if (resultCode == 0) {
				LogHelper.logInfo("FUNCTION_PERMISSION",
						"setUserLocation  FUNCTION_PERMISSION: fail");
			} else {
				// Model is read before result is assigned, so a success reply without Model
				// returns 0 and leaves FUNCTION_PERMISSION unchanged.
				CSConstants.FUNCTION_PERMISSION = jsonTmp.getString("Model");
				LogHelper.logInfo("FUNCTION_PERMISSION",
						"setUserLocation  FUNCTION_PERMISSION:"
								+ CSConstants.FUNCTION_PERMISSION);
				result = resultCode;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free", "setUserLocation  :" + e.getMessage());
		}
		return result;
	}

	/**
	 * Sends writeSearchFriendsJson(userId, searchKey) and lets parseSearchFriend read the reply;
	 * null on failure. A SocketException is logged without a stack trace, and every other
	 * exception with one.
	 */
	public static SearchFriend searchFriendByUserId(int userId,
			String searchKey) {
		SearchFriend searchFriend = null;
		try {
			String jsonStr = JsonCommandBuilder.writeSearchFriendsJson(userId,
					searchKey);
			JSONObject jsonTmp = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonStr);
			searchFriend = JsonCommandBuilder.parseSearchFriend(jsonTmp);
		} catch (SocketException e) {
			LogHelper.logError("free", "searchFriendsByUserId :" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logError("free", "searchFriendsByUserId :" + e.toString());
		}
		return searchFriend;
	}

	/**
	 * Asks GETUSERSINFO for the Honour label only and maps each uid to its first honour value.
	 * Users without Honour or with an empty array are left out, so a missing key means no honour,
	 * not zero. Data {"7":{"Honour":[3,1]}} gives {7=3}. The map is empty, never null, after a
	 * failure.
	 */
	public static HashMap<Integer, Integer> getUserInfoHonour(int[] uids) {
		HashMap<Integer, Integer> userHonours = new HashMap<Integer, Integer>();

		String[] reqLabels = { "Honour" };

		try {
			JSONObject js;
			String jsonstring = JsonCommandBuilder.writeBatchGetUsersInfoJson(
					uids, reqLabels);
			js = HttpClient2.post(DomainCache.getActiveDomain().getApiUrl()
					.toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(js);
			JSONObject tmpJson = js.getJSONObject("Command").getJSONObject(
					"GETUSERSINFO");
			int result = tmpJson.getInt("Result");
			if (result == 1) {
				JSONObject data = tmpJson.getJSONObject("Data");
				if (data.names() != null && data.names().length() != 0) { 
					JSONArray usersInfo_array = data.names();
					LogHelper.logDebug("free", "  usersInfo_array   "
							+ usersInfo_array);
					for (int i = 0; i < usersInfo_array.length(); i++) {
						JSONObject value = data.getJSONObject(usersInfo_array
								.getString(i));
						if (ProtocolParser.hasValue(value, "Honour")) {
							JSONArray honourArr = value.getJSONArray("Honour");
							if (honourArr != null && honourArr.length() != 0) {
								// The map key comes from the Data key text parsed as a number, not
								// from any uid inside the entry; a non-numeric key throws and
								// keeps only the users read before it.
								userHonours.put(usersInfo_array.getInt(i),
										honourArr.getInt(0));
							}
						}
					} 
				} 
			} 
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free", "getUserInfoHonour    :" + e.getMessage()); 
		}
		return userHonours;
	}

	/**
	 * Asks GETUSERSINFO for BaseInfo, LineInfo and Honour and maps each uid to a Contact. Each
	 * entry needs BaseInfo, parsed in concise form, before location and honour are copied on.
	 * Users whose BaseInfo is missing or fails to parse are left out. The map is null after any
	 * exception, so callers must tell null apart from empty.
	 */
	public static HashMap<Integer, Contact> getUserInfoMore(int[] uids) {
		HashMap<Integer, Contact> contacts = new HashMap<Integer, Contact>();

		String[] reqLabels = { "BaseInfo", "LineInfo", "Honour" };

		try {
			String jsonstring = JsonCommandBuilder.writeBatchGetUsersInfoJson(
					uids, reqLabels);
			JSONObject js = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(js);
			JSONObject tmpJson = js.getJSONObject("Command").getJSONObject(
					"GETUSERSINFO");
			int result = tmpJson.getInt("Result");
			if (result == 1) {
				JSONObject data = tmpJson.getJSONObject("Data");
				if (data.names() != null && data.names().length() != 0) { 
					JSONArray usersInfo_array = data.names();
					LogHelper.logDebug("free", "  usersInfo_array   "
							+ usersInfo_array);
					for (int i = 0; i < usersInfo_array.length(); i++) {
						JSONObject value = data.getJSONObject(usersInfo_array
								.getString(i));
						if (ProtocolParser.hasValue(value, "BaseInfo")) {
							Contact contact = parseContact(
									value.getJSONObject("BaseInfo"), true);
							if (contact != null) {
								// LineInfo fields are copied here directly rather than through
								// applyLineInfo, so no Uid match is needed: they go to the contact
								// parsed from the same entry.
								if (ProtocolParser.hasValue(value, "LineInfo")) {
									JSONObject lineJson = value.getJSONObject("LineInfo");
									if (ProtocolParser.hasValue(lineJson, "Lat")) {
										contact.setLat(lineJson.getDouble("Lat"));
									}
									if (ProtocolParser.hasValue(lineJson, "Lng")) {
										contact.setLng(lineJson.getDouble("Lng"));
									}
									if (ProtocolParser.hasValue(lineJson, "City")) {
										contact.setCity(lineJson.getString("City"));
									}
									// 最后在线时间
									if (ProtocolParser.hasValue(lineJson, "LastTm")) {
										contact.setLastTm(lineJson.getLong("LastTm"));
									}
									if (ProtocolParser.hasValue(lineJson, "ShowTm")) {
										contact.setShowTime(lineJson.getString("ShowTm"));
									}
									if (ProtocolParser.hasValue(lineJson, "ShowDistance")) {
										contact
												.setServerDistance(lineJson.getString("ShowDistance"));
									}
									// An empty DisP string is skipped, because parsing it would
									// throw and make the whole map null.
									if (ProtocolParser.hasValue(lineJson, "DisP")) {
										if (!StringUtils.isEmpty(lineJson.getString("DisP"))) {
											contact.setDistancePamra(Double.parseDouble(lineJson
													.getString("DisP")));
										}
									}
								}
								// Only the first Honour element is used, and an empty array leaves
								// honour unset.
								if (ProtocolParser.hasValue(value, "Honour")) {
									JSONArray honourArr = value.getJSONArray("Honour");
									if (honourArr != null && honourArr.length() != 0) {
										contact.setHonour(honourArr.getInt(0));
									}
								}
								// The key is the Uid from BaseInfo, not the Data key, and a
								// repeated Uid replaces the earlier contact.
								contacts.put(contact.getUid(), contact);
							}
						}
					} 
				} 
			} 
		} catch (Exception e) {
			LogHelper.logError("free", "getUserInfoMore    :" + e.getMessage());
			e.printStackTrace();
			contacts = null;
		}
		return contacts;
	}

	/**
	 * Same request and parsing as getUserInfoMore, but the contacts come back as a list in Data
	 * key order instead of a map, and repeated uids are kept. Returns null after any exception.
	 * Users without BaseInfo are left out, so the list can be shorter than uids.
	 */
	public static ArrayList<Contact> getUserInfoList(int[] uids) {

		ArrayList<Contact> contacts = new ArrayList<Contact>();

		String[] reqLabels = { "BaseInfo", "LineInfo", "Honour" };

		try {
			String jsonstring = JsonCommandBuilder.writeBatchGetUsersInfoJson(
					uids, reqLabels);
			JSONObject js = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(js);
			JSONObject tmpJson = js.getJSONObject("Command").getJSONObject(
					"GETUSERSINFO");
			int result = tmpJson.getInt("Result");
			if (result == 1) {
				JSONObject data = tmpJson.getJSONObject("Data");
				if (data.names() != null && data.names().length() != 0) { 
					JSONArray usersInfo_array = data.names();
					for (int i = 0; i < usersInfo_array.length(); i++) {
						JSONObject value = data.getJSONObject(usersInfo_array
								.getString(i));
						if (ProtocolParser.hasValue(value, "BaseInfo")) {
							Contact contact = parseContact(
									value.getJSONObject("BaseInfo"), true);
							if (contact != null) {
								if (ProtocolParser.hasValue(value, "LineInfo")) {
									JSONObject lineJson = value
											.getJSONObject("LineInfo");
									if (ProtocolParser.hasValue(lineJson,
											"Lat")) {
										contact.setLat(lineJson
												.getDouble("Lat"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"Lng")) {
										contact.setLng(lineJson
												.getDouble("Lng"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"City")) {
										contact.setCity(lineJson
												.getString("City"));
									}
									// 最后在线时间
									if (ProtocolParser.hasValue(lineJson,
											"LastTm")) {
										contact.setLastTm(lineJson
												.getLong("LastTm"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"ShowTm")) {
										contact.setShowTime(lineJson
												.getString("ShowTm"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"ShowDistance")) {
										contact.setServerDistance(lineJson
												.getString("ShowDistance"));
									}
									if (ProtocolParser.hasValue(lineJson,
											"DisP")) {
										if (!StringUtils.isEmpty(lineJson
												.getString("DisP"))) {
											contact.setDistancePamra(Double
													.parseDouble(lineJson
															.getString("DisP")));
										}
									}
								}
								if (ProtocolParser.hasValue(value, "Honour")) {
									JSONArray honourArr = value
											.getJSONArray("Honour");
									if (honourArr != null
											&& honourArr.length() != 0) {
										contact.setHonour(honourArr.getInt(0));
									}
								}
								// A contact is added only after its location and honour were
								// copied, so every listed contact carries whatever data the entry
								// had.
								contacts.add(contact);
							}
						}
					} 
				} 
			} 
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free",
					"getUserInfoMore    :" + e.getMessage());
			contacts = null;
		}
		return contacts;
	}

	/**
	 * Sends UPDATEACTTIME for uid and returns its Result; 0 for both a server 0 and any exception.
	 */
	public static int updateActTime(long uid) {
		int result = 0;
		JSONObject mJSON;
		try {
			String jsonstring = JsonCommandBuilder.buildUpdateActiveTime(uid);
			mJSON = HttpClient2.post(DomainCache.getActiveDomain().getApiUrl()
					.toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(mJSON);
			JSONObject jsonTmp = mJSON.getJSONObject("Command").getJSONObject(
					"UPDATEACTTIME");
			result = jsonTmp.getInt("Result");
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("free", "updateCTime  :" + e.getMessage());
		}
		return result;
	}

	/**
	 * Fetches GETUSERACTTM for the given uid strings and returns a raw HashMap from each data
	 * row's uid to its time, both as Integer. A reply without data gives an empty map, and an
	 * exception part way keeps the rows read before it.
	 */
	public static HashMap getUserActTimes(String[] uids) {
		HashMap usreTimes = new HashMap();
		try {
			String jsonString = JsonCommandBuilder.buildUserActTime(uids);
			JSONObject jSONObject = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonString);
			JsonCommandBuilder.syncServerTime(jSONObject);
			jSONObject = jSONObject.getJSONObject("Command").getJSONObject(
					"GETUSERACTTM");
			if (ProtocolParser.hasValue(jSONObject, "data")) {
				JSONArray array = jSONObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject value = array.getJSONObject(i);
					// A later row with the same uid replaces the earlier time; uid and time must
					// both be numeric or the loop stops.
					usreTimes.put(value.getInt("uid"), value.getInt("time"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usreTimes;
	}

	/**
	 * Opens a GET connection with the User-Agent header set, and returns its input stream, or null
	 * when opening or connecting fails. The stream is handed to the caller, and the connection
	 * object is not kept.
	 */
	private static InputStream openUrlStream(String urlString) {
		InputStream in = null;
		try {
			URL url = new URL(urlString);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.connect();
			in = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * Fetches song details for songId from an external music endpoint and maps the first songList
	 * entry into a BaiduMusicDetail. null is returned when the body is empty or unreadable, or
	 * when no song is listed. An exception after the object was created returns it partly filled.
	 */
	public static BaiduMusicDetail getBaiduMusicDetail(String songId) {
		InputStream inputStream = openUrlStream("http://ting.baidu.com/data/music/links?songIds="
				+ songId);
		// When reading fails, inputString stays empty and the method returns null below.
		String inputString = "";
		try {
			// The body is decoded with the platform default charset.
			inputString = new String(com.mirilia.utils.StreamUtils.readBytes(inputStream));
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		if (!StringUtils.isEmpty(inputString)) {
			BaiduMusicDetail baiduMusicDetail = null;
			try {
				JSONObject mBaiduDataJSONObject = (JSONObject) ((new JSONObject(
						inputString)).get("data"));
				if (mBaiduDataJSONObject != null) {
					LogHelper.logDebug("BaiduMusicDetail",
							"mBaiduDataJSONObject " + mBaiduDataJSONObject);
					JSONArray mBaiduSongListJSONArray = mBaiduDataJSONObject
							.getJSONArray("songList");
					// Only the first song in songList is used; further entries are ignored.
					if (mBaiduSongListJSONArray != null
							&& mBaiduSongListJSONArray.length() > 0) {
						JSONObject valuesJSONObject = mBaiduSongListJSONArray
								.getJSONObject(0);
						baiduMusicDetail = new BaiduMusicDetail();
						baiduMusicDetail.setSongId(songId);
						LogHelper.logDebug("BaiduMusicDetail",
								valuesJSONObject.toString());
						// The fields go into setters with other names: songLink to songLink,
						// songName to lyricLink, artistName to picSmall, songPicSmall to picBig,
						// songPicBig to picPremium, and time, read as an int, to fileSize. Readers
						// must use the matching getters.
						if (ProtocolParser.hasValue(valuesJSONObject, "songLink")) {
							baiduMusicDetail.setSongLink(valuesJSONObject
									.getString("songLink"));
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "songName")) {
							baiduMusicDetail.setLyricLink(valuesJSONObject
									.getString("songName"));
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "artistName")) {
							baiduMusicDetail.setPicSmall(valuesJSONObject
									.getString("artistName"));
							
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "songPicSmall")) {
							baiduMusicDetail.setPicBig(valuesJSONObject
									.getString("songPicSmall"));
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "songPicBig")) {
							baiduMusicDetail.setPicPremium(valuesJSONObject
									.getString("songPicBig"));
						}
						
						if (ProtocolParser.hasValue(valuesJSONObject, "time")) {
							baiduMusicDetail.setFileSize(valuesJSONObject
									.getInt("time"));
						}
						

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return baiduMusicDetail;
		}
		return null;
	}
 
	// 获取用户信息（基本资料）
	public static HashMap<Integer, Contact> getUserInfoBase(int[] uids) {
		// Asks GETUSERSINFO for BaseInfo only and maps uid to a concise Contact, keyed by the Uid
		// inside BaseInfo. Entries without BaseInfo or that fail to parse are left out. Any
		// exception makes the result null, with only the stack trace printed.
		HashMap<Integer, Contact> contacts = new HashMap<Integer, Contact>();

		String[] reqLabels = { "BaseInfo" };

		try {
			String jsonstring = JsonCommandBuilder.writeBatchGetUsersInfoJson(
					uids, reqLabels);
			JSONObject js = HttpClient2.post(DomainCache.getActiveDomain()
					.getApiUrl().toString(), jsonstring);
			JsonCommandBuilder.syncServerTime(js);
			JSONObject tmpJson = js.getJSONObject("Command").getJSONObject(
					"GETUSERSINFO");
			int result = tmpJson.getInt("Result");
			if (result == 1) {
				JSONObject data = tmpJson.getJSONObject("Data");
				if (data.names() != null && data.names().length() != 0) {
					JSONArray usersInfo_array = data.names();
					LogHelper.logDebug("free", "  usersInfo_array   "
							+ usersInfo_array);
					for (int i = 0; i < usersInfo_array.length(); i++) {
						JSONObject value = data.getJSONObject(usersInfo_array
								.getString(i));
						if (ProtocolParser.hasValue(value, "BaseInfo")) {
							Contact contact = parseContact(
									value.getJSONObject("BaseInfo"), true);
							if (contact != null) {
								contacts.put(contact.getUid(), contact);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			contacts = null;
		}
		return contacts;
	}

	/**
	 * startTime, endTime and action repeat KEY_START_TIME, KEY_END_TIME and KEY_ACTION.
	 */
	public static final String startTime = "Stm";
	public static final String endTime = "Etm";
	public static final String action = "action";

	/**
	 * Copies a feed row's user fields onto a FeedBase through setters named after other things:
	 * uid to type, uname to content, sex to state, innerid to view count and tm to timestamp. head
	 * and then headpic go to the title, so headpic wins when both are present. Null arguments
	 * return unchanged, and other errors propagate.
	 */
	private static void fillUserInfo(FeedBase f, JSONObject obj)
			throws JSONException {
		if (f == null || obj == null) {
			return;
		}
		if (ProtocolParser.hasValue(obj, "uid")) {
			f.setType(obj.getInt("uid"));
		}
		if (ProtocolParser.hasValue(obj, "uname")) {
			f.setContent(obj.getString("uname"));
		}
		if (ProtocolParser.hasValue(obj, "sex")) {
			f.setState(obj.getInt("sex"));
		}
		// lat and lng are numeric text parsed only when non-empty; other non-numeric text throws
		// NumberFormatException to the caller.
		if (ProtocolParser.hasValue(obj, "lat")) {
			String latStr = obj.getString("lat");
			if (!StringUtils.isEmpty(latStr)) {
				f.setLatitude(Double.parseDouble(latStr));
			}
		}
		if (ProtocolParser.hasValue(obj, "innerid")) {
			f.setViewCount(obj.getInt("innerid"));
		}
		if (ProtocolParser.hasValue(obj, "lng")) {
			String lngStr = obj.getString("lng");
			if (!StringUtils.isEmpty(lngStr)) {
				f.setLongitude(Double.parseDouble(lngStr));
			}
		}
		if (ProtocolParser.hasValue(obj, "tm")) {
			f.setTimestamp(obj.getInt("tm"));
		}
		if (ProtocolParser.hasValue(obj, "head")) {
			f.setTitle(obj.getString("head"));
		}
		if (ProtocolParser.hasValue(obj, "headpic")) {
			f.setTitle(obj.getString("headpic"));
		}
	}

	/**
	 * Builds one BookFeed per data row after fillUserInfo copies the user fields, so getType()
	 * holds the row's uid. With isFiltered, a row is kept only when AppUtils.addOnce(filtered,
	 * uid) returns false, filtered collecting the uids seen in this call; without it, every row is
	 * kept. Kept rows take their book from the book text and sortOrder from usernum.
	 */
	private static ArrayList<BookFeed> parseBooks(JSONObject obj,
			boolean isFiltered) throws JSONException {
		ArrayList<BookFeed> books = new ArrayList<BookFeed>();
		if (ProtocolParser.hasValue(obj, "data")) {
			JSONArray array = obj.getJSONArray("data");
			int len = array.length();
			ArrayList<Integer> filtered = new ArrayList<Integer>();
			if (array != null && len > 0) {
				JSONObject item = null;
				for (int i = 0; i < len; i++) {
					item = array.getJSONObject(i);
					BookFeed book = new BookFeed();
					fillUserInfo(book, item);
					if (!isFiltered || !AppUtils.addOnce(filtered, book.getType())) {
						if (ProtocolParser.hasValue(item, "book"))
							book.setBook(AppUtils.parseBook(item.getString("book")));

						if (ProtocolParser.hasValue(item, "usernum"))
							book.setSortOrder(item.getInt("usernum"));

						books.add(book);
					}
				}
			}
		}
		return books;
	}

	/**
	 * Same pattern as parseBooks for movies: fillUserInfo on each row, the same addOnce filter
	 * when isFiltered, then the movie text parsed by AppUtils.parseMovie. A null data array counts
	 * as empty.
	 */
	private static ArrayList<MovieFeed> parseMovies(JSONObject obj,
			boolean isFiltered) throws JSONException {
		ArrayList<MovieFeed> feeds = new ArrayList<MovieFeed>();
		if (ProtocolParser.hasValue(obj, "data")) {
			JSONArray array = obj.getJSONArray("data");
			int len = 0;
			if (array != null)
				len = array.length();

			ArrayList<Integer> filtered = new ArrayList<Integer>();
			if (len > 0) {
				JSONObject item = null;
				for (int i = 0; i < len; i++) {
					item = array.getJSONObject(i);
					MovieFeed feed = new MovieFeed();
					fillUserInfo(feed, item);
					if (!isFiltered || !AppUtils.addOnce(filtered, feed.getType())) {
						if (ProtocolParser.hasValue(item, "movie"))
							feed.setMovie(AppUtils.parseMovie(item.getString("movie")));

						feeds.add(feed);
					}
				}
			}
		}
		return feeds;
	}

	/**
	 * Builds one MusicFeed per album row. innerid and usernum come from the row, while the user
	 * fields and the music text come from its lastuser object; an innerid inside lastuser
	 * overwrites the row's value. A row is kept only when getMusicDetail() is non-null afterwards,
	 * and no addOnce filter runs here.
	 */
	private static ArrayList<MusicFeed> parseAlbums(JSONObject obj,
			boolean isFiltered) throws JSONException {
		ArrayList<MusicFeed> music = new ArrayList<MusicFeed>();
		if (ProtocolParser.hasValue(obj, "data")) {
			JSONArray array = obj.getJSONArray("data");
			int len = 0;
			if (array != null)
				len = array.length();
			if (len > 0) {
				JSONObject item = null;
				for (int i = 0; i < len; i++) {
					item = array.getJSONObject(i);
					MusicFeed feed = new MusicFeed();
					if (ProtocolParser.hasValue(item, "innerid"))
						feed.setViewCount(item.getInt("innerid"));

					if (ProtocolParser.hasValue(item, "usernum"))
						feed.setSortOrder(item.getInt("usernum"));

					if (ProtocolParser.hasValue(item, "lastuser")) {
						JSONObject userObj = item.getJSONObject("lastuser");
						fillUserInfo(feed, userObj);
						if (ProtocolParser.hasValue(userObj, "music"))
							feed.setMusicDetail(AppUtils.parseMusicInfo(userObj.getString("music")));

					}
					if (feed.getMusicDetail() != null)
						music.add(feed);
				}
			}
		}
		return music;
	}

	/**
	 * Like parseBooks, with the music text parsed by AppUtils.parseMusicInfo; a row the filter
	 * allows is kept even when it carries no music.
	 */
	private static ArrayList<MusicFeed> parseMusic(JSONObject obj,
			boolean isFiltered) throws JSONException {
		ArrayList<MusicFeed> music = new ArrayList<MusicFeed>();
		if (ProtocolParser.hasValue(obj, "data")) {
			JSONArray array = obj.getJSONArray("data");
			int len = 0;
			if (array != null)
				len = array.length();
			ArrayList<Integer> filtered = new ArrayList<Integer>();
			if (len > 0) {
				JSONObject item = null;
				for (int i = 0; i < len; i++) {
					item = array.getJSONObject(i);
					MusicFeed feed = new MusicFeed();
					fillUserInfo(feed, item);
					if (!isFiltered || !AppUtils.addOnce(filtered, feed.getType())) {
						if (ProtocolParser.hasValue(item, "music"))
							feed.setMusicDetail(AppUtils.parseMusicInfo(item.getString("music")));

						music.add(feed);
					}
				}
			}
		}
		return music;
	}

	/****
	 * get history book shelf
	 */
	public static ImageBatch getBookHistory(JSONObject result,
			boolean isFiltered) {
		// The items list is attached before parsing, so the batch always holds a list. kind is 0
		// for result 0 and 1 on success, when tm becomes the size. kind is set before tm is read,
		// so a success reply without tm keeps kind 1 and the books but has no size.
		ImageBatch batch = new ImageBatch();
		ArrayList<BookFeed> books = new ArrayList<BookFeed>();
		batch.setItems(books);
		try {
			JSONObject bookObj = result.getJSONObject("GETBOOKHISTORY");
			// These history replies use lower-case result, unlike most commands in this class.
			if (bookObj.getInt("result") == 0) {
				batch.setKind(0);
			} else {
				books.addAll(parseBooks(bookObj, isFiltered));
				batch.setKind(1);
				batch.setSize(bookObj.getInt("tm"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return batch;
	}

	/******
	 * get movie history
	 */
	public static FeedSummary getMovieHistory(JSONObject result,
			boolean isFiltered) {
		// Same shape as getBookHistory: type 0 or 1, count from tm on success, the feeds list
		// attached up front; a missing tm leaves type 1 with no count.
		FeedSummary fs = new FeedSummary();
		ArrayList<MovieFeed> feeds = new ArrayList<MovieFeed>();
		fs.setItems(feeds);
		try {
			JSONObject movieObj = result.getJSONObject("GETMOVIEHISTORY");
			if (movieObj.getInt("result") == 0) {
				fs.setType(0);
			} else {
				feeds.addAll(parseMovies(movieObj, isFiltered));
				fs.setType(1);
				fs.setCount(movieObj.getInt("tm"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fs;
	}

	/*****
	 * get albums; each entry holds the music of its last user
	 */
	public static FeedGroup getAlbums(JSONObject result, boolean isFiltered) {
		// count 1 marks success; count 0 marks result 0 or any exception. parseAlbums either
		// returns a full list or throws, so after an exception the attached records list is empty.
		FeedGroup albums = new FeedGroup();
		ArrayList<MusicFeed> list = new ArrayList<MusicFeed>();
		albums.setRecords(list);
		try {
			JSONObject albumsObj = result.getJSONObject("GETABLUMSINFO");
			if (albumsObj.getInt("result") == 0) {
				albums.setCount(0);
			} else {
				list.addAll(parseAlbums(albumsObj, isFiltered));
				albums.setCount(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			albums.setCount(0);
		}
		return albums;
	}

	/****
	 * get user's music history
	 */
	public static FeedGroup getMusicHistory(JSONObject result,
			boolean isFiltered) {
		// Same shape as getAlbums, using parseMusic: count 1 on success, 0 for result 0 or any
		// exception, and an empty records list after a failure.
		FeedGroup fg = new FeedGroup();
		ArrayList<MusicFeed> list = new ArrayList<MusicFeed>();
		fg.setRecords(list);
		try {
			JSONObject musicObj = result.getJSONObject("GETMUSICHISTORY");
			if (musicObj.getInt("result") == 0) {
				fg.setCount(0);
			} else {
				list.addAll(parseMusic(musicObj, isFiltered));
				fg.setCount(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fg.setCount(0);
		}
		return fg;
	}

	/**
	 * Fetches one page of the users enrolled for movieId from startPos, through HttpClient2.send
	 * to the active domain's URL. HASFORMOVIE's result becomes totalCount and each row's max
	 * count. GETMOVIEENROLLUSERS supplies rows that are joined with per-user details. pageSize 1
	 * marks success and 0 failure; title comes from code and flag from enrollnum.
	 */
	public static MovieEnrollPage getMovieEnrollUsers(String sessionId,
			String userId, String movieId, int startPos) {
		MovieEnrollPage page = new MovieEnrollPage();
		List<MovieEnrollInfo> movieList = new ArrayList<MovieEnrollInfo>();
		try {

			String rspStr = JsonCommandBuilder.buildMovieEnrollUsers(sessionId, userId, movieId, startPos);
			LogHelper.logDebug("getMovieEnrollUsers", "jstr " + rspStr);
			JSONObject rs = HttpClient2.send(DomainCache.getActiveDomain()
					.getUrl().toString(), rspStr);
			JsonCommandBuilder.syncServerTime(rs);
			JSONObject jo = rs.getJSONObject("Command");
			JSONObject hasObj = jo.getJSONObject("HASFORMOVIE");
			int hasCount = hasObj.getInt("result");
			page.setTotalCount(hasCount);
			// HASFORMOVIE is read first and required, so a reply without it fails the page even
			// when the enroll list is present.
			JSONObject hotMovieObj = jo.getJSONObject("GETMOVIEENROLLUSERS");
			LogHelper.logDebug("getMovieEnrollUsers", "hotMovieObj "
					+ hotMovieObj);
			if (hotMovieObj.getInt("result") == 0) {
				page.setPageSize(0);
			} else {
				JSONObject usersJson = null;
				if (ProtocolParser.hasValue(hotMovieObj, "users"))
					usersJson = hotMovieObj.getJSONObject("users");

				List<MovieEnrollInfo> infos = new ArrayList<MovieEnrollInfo>();
				// Rows are joined only when users is a non-empty object and data exists; otherwise
				// the page succeeds with an empty list.
				if (usersJson != null && usersJson.names() != null
						&& usersJson.names().length() > 0
						&& ProtocolParser.hasValue(hotMovieObj, "data")) {
					JSONArray jsonArray = hotMovieObj.getJSONArray("data");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						MovieEnrollInfo feed = parseMovieEnrollInfo(jsonArray
								.getJSONObject(i));
						feed.setMaxCount(hasCount);
						// The row's uid as text is the key into users, so a row with uid 55 needs
						// users["55"]; a row without a matching entry is dropped.
						String tm = String.valueOf(feed.getUid());
						if (ProtocolParser.hasValue(usersJson, tm)) {
							JSONObject obj = usersJson.getJSONObject(tm);
							fillEnrollDetails(obj, feed);
							infos.add(feed);
						}
					}
				}
				LogHelper.logDebug("getMovieEnrollUsers", "movieList "
						+ movieList);
				page.setEnrollInfos(infos);
				page.setPageSize(1);
				// code and enrollnum are required. A missing one throws and the catch resets
				// pageSize to 0 after the infos were already set.
				page.setTitle(hotMovieObj.getString("code"));
				page.setFlag(hotMovieObj.getInt("enrollnum"));

			}
		} catch (Exception e) {
			e.printStackTrace();
			page.setPageSize(0);
		}
		return page;
	}

	/**
	 * Maps one enroll row. mid and uid both write the uid, uid second, so uid wins when both are
	 * present. lat and lng are numeric text for parseDouble, which throws on empty or other text
	 * and fails the page. msg becomes the description, tm the last time and num the enroll count.
	 */
	public static MovieEnrollInfo parseMovieEnrollInfo(JSONObject jsonObject)
			throws Exception {
		MovieEnrollInfo feed = new MovieEnrollInfo();
		if (ProtocolParser.hasValue(jsonObject, "mid"))
			feed.setUid(jsonObject.getInt("mid"));

		if (ProtocolParser.hasValue(jsonObject, "uid"))
			feed.setUid(jsonObject.getInt("uid"));

		if (ProtocolParser.hasValue(jsonObject, "lat"))
			feed.setLat(Double.parseDouble(jsonObject.getString("lat")));

		if (ProtocolParser.hasValue(jsonObject, "lng"))
			feed.setLng(Double.parseDouble(jsonObject.getString("lng")));

		if (ProtocolParser.hasValue(jsonObject, "city"))
			feed.setCity(jsonObject.getString("city"));

		if (ProtocolParser.hasValue(jsonObject, "msg"))
			feed.setDescription(jsonObject.getString("msg"));

		if (ProtocolParser.hasValue(jsonObject, "tm"))
			feed.setLastTm(jsonObject.getLong("tm"));

		if (ProtocolParser.hasValue(jsonObject, "num"))
			feed.setEnrollCount(jsonObject.getInt("num"));

		return feed;
	}

	/**
	 * Adds the per-user details from the users object: headpic, sex, a non-empty birthday parsed
	 * by DateUtils.parseDate, and uname as the display name. Errors propagate to
	 * getMovieEnrollUsers.
	 */
	public static void fillEnrollDetails(JSONObject obj, MovieEnrollInfo feed)
			throws Exception {
		if (ProtocolParser.hasValue(obj, "headpic"))
			feed.setHeadPic(obj.getString("headpic"));

		if (ProtocolParser.hasValue(obj, "sex"))
			feed.setGender(obj.getInt("sex"));

		if (ProtocolParser.hasValue(obj, "birthday")) {
			String date = obj.getString("birthday");
			if ((date != null) && (!"".equals(date)))
				feed.setBirthDate(DateUtils.parseDate(date));

		}
		if (ProtocolParser.hasValue(obj, "uname"))
			feed.setFinalName(obj.getString("uname"));

	}
	
	/**
	 * Fetches one page of nearby users with GETAROUNDUSERS_BETA, passing the position, filter
	 * type, level and filter value to buildNearbyUsersBeta, and parses the answer with
	 * parseAroundUsers. On any exception the first page object is returned with no fields set.
	 */
	public static ContactBatchPage getAroundUser(String sessionId,
			int startPos, String lat, String lng, String filterType,
			int maxLevel, String filterValue) {
		ContactBatchPage feedsPage = new ContactBatchPage();
		try {
			String rspStr = JsonCommandBuilder.buildNearbyUsersBeta(sessionId, startPos, lat, lng, filterType, maxLevel, filterValue);
			JSONObject rs = HttpClient2.send(DomainCache.getActiveDomain()
					.getUrl().toString(), rspStr);
			JsonCommandBuilder.syncServerTime(rs);
			JSONObject command = rs.getJSONObject("Command");
			JSONObject result = command.getJSONObject("GETAROUNDUSERS_BETA");
			feedsPage = parseAroundUsers(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return feedsPage;
	}
	
	/**
	 * Fetches GETNEARBYADVFEEDS, lets FeedWebService.getFeedList turn FeedList into Feed objects,
	 * and maps each Feed onto an ADBase. A Result other than 1 leaves feeds null and returns an
	 * empty list. An exception keeps the ads added before it.
	 */
	public static List<ADBase> getNearbyADs(String sessionId,
			int startPos, String lat, String lng, String filterType){
		List<ADBase> adList = new ArrayList<ADBase>();
		try {
			String rspStr = JsonCommandBuilder.buildNearbyAdvFeedsRequest(sessionId, startPos, lat, lng, filterType);
			LogHelper.logInfo ("NearbyADList", "jstr -> " + rspStr);
			JSONObject rs = HttpClient2.send(DomainCache.getActiveDomain()
					.getUrl().toString(), rspStr);
			LogHelper.logInfo ("NearbyADList", "mJSON -> " + rs);
			JsonCommandBuilder.syncServerTime(rs);
			JSONObject command = rs.getJSONObject("Command");
			JSONObject result = command.getJSONObject("GETNEARBYADVFEEDS");
			List<Feed> feeds = null;
			if (1 == result.getInt("Result")) {
				JSONArray terms = result.getJSONArray("FeedList");
				LogHelper.logInfo("getFollowedFeedAndCommentList","feedlist=" +terms.toString());
				feeds = FeedWebService.getFeedList(terms);
			}
			if (!ValidationUtils.isEmpty(feeds)) {
				for (int i = 0; i < feeds.size(); i++) {
					ADBase adBase = new ADBase();
					Feed feed = feeds.get(i);
					// Feed fields are reused under other names: feedId becomes the expire time,
					// title the link URL, like count the type, source name the ad name, ratio the
					// rating and distance the price. Readers of ADBase must use the matching
					// getters.
					adBase.setExpireTime(feed.getFeedId());
					adBase.setLinkUrl(feed.getTitle());
					adBase.setType(feed.getLikeCount());
					// Only the first picture is used, turned into its big-size URL by
					// ImageDisplayUtils.getBigUrl; a feed without pictures leaves the image unset.
					if (!ValidationUtils.isEmpty(feed.getPictureUrls())) {
						adBase.setImageUrl(ImageDisplayUtils.getBigUrl(feed
								.getPictureUrls().get(0)));
					}
					adBase.setAdName(feed.getSourceName());
					adBase.setRating(feed.getRatio());
					adBase.setPrice(feed.getDistance());
					// 1 marks an advert, 2 marks goods
					if (!StringUtils.isEmpty(feed.getLocation())
							&& "adv".equals(feed.getLocation())) {
						adBase.setPosition(1);
					} else if (!StringUtils.isEmpty(feed.getLocation())
							&& "goods".equals(feed.getLocation())) {
						adBase.setPosition(2);
					}
					// Every feed becomes an ad even when its location matches neither string; its
					// position then stays unset.
					adList.add(adBase);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		LogHelper.logInfo ("NearbyADList", "adList -> " + adList.size());
		return adList;
	}
	
	/**
	 * Like getAroundUser, but sends buildAroundUsersRequest with sex, maxAge, level and envId, and
	 * wraps the parsed page as the header of a FeedResponse. On any exception the FeedResponse
	 * comes back with no header.
	 */
	public static FeedResponse getAroundUsers(String sessionId, int startPos, String lat, String lng,
			String filterType, int sex, int maxAge, int level, String envId) {
		FeedResponse feedResponse = new FeedResponse();
		try {
			String rspStr = JsonCommandBuilder.buildAroundUsersRequest(sessionId, 
					startPos, lat, lng, filterType, sex, maxAge, level, envId);
			JSONObject rs = HttpClient2.send(DomainCache.getActiveDomain().getUrl().toString(), rspStr);
			JsonCommandBuilder.syncServerTime(rs);
			JSONObject command = rs.getJSONObject("Command");
			JSONObject result = command.getJSONObject("GETAROUNDUSERS_BETA");
			ContactBatchPage feedsPage = parseAroundUsers(result);
			feedResponse.setHeader(feedsPage);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return feedResponse;
	}


    /**
     * Parses a contact list response.
     *
     * @param jsonObject the response holding the contact list.
     * @return the page of contacts.
     */
    public static ContactBatchPage parseContacts(JSONObject jsonObject) {

        // The item list is attached before parsing, so the page always holds a list, and rows
        // parsed before an exception stay in it. count is set to 0 only for Result 0 and left
        // unset otherwise.
        List<UserProfile> userProfileList = new ArrayList<>();
        ContactBatchPage page = new ContactBatchPage();
        page.setItems(userProfileList);
        try {
            int result = jsonObject.getInt("Result");
            if (result == 0) {
                page.setCount(0);
                return page;
            }
            // This reply uses capital Result and List, while parseAroundUsers reads lower-case
            // result and data; an empty List returns the page with no rows.
            JSONArray array = jsonObject.getJSONArray("List");
            if (array == null || array.length() == 0) {
                return page;
            }

            for (int i = 0; i < array.length(); i++) {
                UserProfile baseInfo = new UserProfile();
                JSONObject jsonObject1 = array.getJSONObject(i);
                if (ProtocolParser.hasValue(jsonObject1, "uid")) {
                    // Row fields go into UserProfile setters named after other things: uid to
                    // level, name to signature text, headpic to city name, type to group type, tm
                    // to update time, and sex to sort order. Readers must use the matching
                    // getters.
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
                    if (!TextUtils.isEmpty(birthString)) {
                        // A non-empty birthday is parsed, and only its year goes to BirthDate,
                        // whose getAge gives the value stored as visibility; the birth date in
                        // milliseconds is stored as the last login time.
                        Date date = DateUtils.parseDate(birthString);
                        Calendar calendar = Calendar.getInstance();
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
                // pet, eat, smoke, religion and educ are numeric text parsed after an empty-string
                // check and stored as VIP level, fans count, follow count, age and friend count;
                // non-numeric text throws and ends the loop.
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
                // looking_for goes to sex, show_tm to email, dis to birthday text, dis_p to
                // balance after an empty check, marriage to marriage, and sign to nickname.
                if (ProtocolParser.hasValue(jsonObject1, "looking_for")) {
                    baseInfo.setSex(jsonObject1.getInt("looking_for"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "show_tm")) {
                    baseInfo.setEmail(jsonObject1.getString("show_tm"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "dis")) {
                    baseInfo.setBirthday(jsonObject1.getString("dis"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "dis_p") && !StringUtils.isEmpty(jsonObject1.getString("dis_p"))) {
                    baseInfo.setBalance(Double.parseDouble(jsonObject1.getString("dis_p")));
                }
                if (ProtocolParser.hasValue(jsonObject1, "marriage")) {
                    baseInfo.setMarriage(jsonObject1.getInt("marriage"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "sign")) {
                    baseInfo.setNickname(jsonObject1.getString("sign"));
                }
                if (ProtocolParser.hasValue(jsonObject1, "facebook_info") && !StringUtils.isEmpty(jsonObject1.getString("facebook_info"))) {
                    baseInfo.setFacebookInfo(com.mirilia.model.contacts.FacebookInfo.toFacebookInfo(new JSONObject(jsonObject1.getString("facebook_info"))));
                }

                if (ProtocolParser.hasValue(jsonObject1, "action_type")) {
                    // action_type chooses which detail object the switch below builds from the
                    // nested action object.
                    baseInfo.setRemark(jsonObject1.getString("action_type"));
                }

                // Entries without an action type are added as they are
                if (baseInfo.getRemarkText() != null) {
                    switch (baseInfo.getRemarkText()) {
                        // Each case sets an index and one detail object: default 0, change_head 1,
                        // share_movie 2, for_movie 3, share_feed 4, comment_feed 5, sign_feed 6,
                        // share_book 7, listen_music 8, share_music 9. An unknown type matches no
                        // case. Without an action object, the index is still set but no detail is
                        // attached.
                        case "default":
                            baseInfo.setIndex(0);
                            UserProfile.Tag tag = new UserProfile.Tag();
                            if (ProtocolParser.hasValue(jsonObject1, "action")) {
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
                                    // uid sets the graduate year first. When headpic is present,
                                    // optInt overwrites it with headpic's number, or falls back to
                                    // uid, or to 0 when uid is absent too, if headpic is not
                                    // numeric.
                                    education.setGraduateYear(object.getInt("uid"));
                                }
                                if (ProtocolParser.hasValue(object, "uname")) {
                                    education.setStartDate(object.getString("uname"));
                                }
                                if (ProtocolParser.hasValue(object, "headpic")) {
                                    education.setGraduateYear(object.optInt("headpic", object.optInt("uid")));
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
                // The row is added after the switch whatever its action type.
                userProfileList.add(baseInfo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return page;
    }

	public static final String PRAISE_NUM = "praisenum";

	// 解析附近的用户列表
	public static ContactBatchPage parseAroundUsers(JSONObject reslut) {
		List<UserProfile> items = new ArrayList<UserProfile>();
		ContactBatchPage contactBatchPage = new ContactBatchPage();
		contactBatchPage.setItems(items);
		try {
			JSONArray getAroundUserJsonArray = null;
			// A missing or non-numeric result throws, and the empty page is returned with count
			// unset.
			int result = reslut.getInt("result");
			if (result == 0) {
				contactBatchPage.setCount(0);
			} else {
				if (ProtocolParser.hasValue(reslut, "code")) {
					String label = reslut.getString("code");// 返回语句
					contactBatchPage.setLabel(label);
				}
				// data is required on success, but an empty array returns the page with just the
				// label.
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
					// Unlike parseContacts(JSONObject), birthday is parsed without an empty-string
					// check; if DateUtils.parseDate throws on the value, the loop stops with the
					// earlier rows kept.
					if (ProtocolParser.hasValue(aroundUsers_obj, "birthday")) {
						Date date = DateUtils.parseDate(aroundUsers_obj
								.getString("birthday"));
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(date.getTime());
						int year = cal.get(Calendar.YEAR);
						BirthDate birthDate = new BirthDate(year);
						// 年龄
						userProfile.setVisibility(birthDate.getAge());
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

					// dis_p is parsed only when non-empty, so an empty distance parameter leaves
					// the balance unset instead of ending the loop.
					if (ProtocolParser.hasValue(aroundUsers_obj, "dis_p")) {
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
						if (!StringUtils.isEmpty((CharSequence) aroundUsers_obj.getString("facebook_info"))) {
							userProfile.setFacebookInfo(com.mirilia.model.contacts.FacebookInfo.toFacebookInfo(
									new JSONObject(aroundUsers_obj.getString("facebook_info"))));
						}
					}
					// 用户行为
					if (ProtocolParser.hasValue(aroundUsers_obj, "action_type")) {
						userProfile.setRemark(aroundUsers_obj
								.getString("action_type"));
					}

					// action_obj is shared by every case and reassigned inside each one that finds
					// an action object.
					JSONObject action_obj = null;
					// A null remark text is switched on as an empty string, which matches no case,
					// so the user is still listed without action detail.
					switch (userProfile.getRemarkText() == null ? "" : userProfile.getRemarkText()) {
					case "default":
						userProfile.setIndex(0);
						UserProfile.Tag tag = new UserProfile.Tag();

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
							// The same uid-then-headpic rule as in parseContacts(JSONObject)
							// decides the graduate year here.
							if (ProtocolParser.hasValue(action_obj, "headpic")) {
								education.setGraduateYear(action_obj
										.optInt("headpic", action_obj.optInt("uid")));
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
							// STAR names the star key; getDouble reads it as the location's
							// altitude.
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
					// Every row is added, including rows whose action type matched no case.
					items.add(userProfile);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactBatchPage;
	}

	/**
	 * Sends one history request built from zkey and happyPlace and splits the Command object among
	 * three parsers: music history as the detail, movie history as the summary and book history as
	 * the status. Each parser catches its own errors, so a missing section marks only its own part
	 * as failed. null is returned only when the request or reading Command fails.
	 */
	public static PushFeedDetail fetchCommand(int zkey, String happyPlace) {
		PushFeedDetail detail = null;
		try {
			detail = new PushFeedDetail();
			String requestJson = JsonCommandBuilder.buildHistoryRequest(
					zkey, happyPlace);
			JSONObject reslut = HttpClient2.post(DomainCache.getActiveDomain().getServerUrl()
					.toString(), requestJson);
			JsonCommandBuilder.syncServerTime(reslut);
			// 命令返回详情
			JSONObject getContactJsonArray = reslut
					.getJSONObject("Command");
			// isFiltered false keeps every row, including several from the same user.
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
