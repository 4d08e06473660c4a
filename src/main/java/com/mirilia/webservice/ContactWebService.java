package com.mirilia.webservice;

/**
 * Holds only string constants and no state. Each field is a public static final String set from a
 * literal, so it is a compile-time constant: javac copies the text into every class that reads it,
 * and changing a value takes effect only after those classes are recompiled too. Such constants
 * can also serve as switch case labels. Any comparison uses the string value, never the field
 * name, and several names below share one value.
 */
public class ContactWebService {

    // ///////////Value/////////////
    public static final String AppWeb = "app_web";
    public static final String AppWebSsl = "app_web_ssl";
    public static final String Host = "Host";
    public static final String Port = "Port";
    public static final String Main = "main";
    /**
     * Uses a hyphen where other values here use underscores, as in "app_web_ssl"; the text is
     * matched exactly as written.
     */
    public static final String MainSslCheck = "main-ssl-check";
    /**
     * Same text as MessageKey ("message"), so an equals test cannot tell the two constants apart;
     * renaming one does not separate them.
     */
    public static final String MessageValue = "message";
    public static final String ImgUploadUrl = "ImgUploadUrl";
    public static final String PayCodeUseRule = "paycodeuse_rule";
    public static final String BusinessObjection = "business_objection";

	// ///////////Key/////////////
    public static final String InvitedUid = "inviteduid";
	public static final String TargetUid = "TargetUid";
	public static final String Target = "Target";
	public static final String Mid = "mid";
	public static final String ResId = "ResId";
	/**
	 * "Uid", "Uids" and "uids" (UidsKey) are three different strings. String.equals and HashMap
	 * lookups are case-sensitive, so one form never finds an entry stored under another.
	 */
	public static final String Uid = "Uid";
	public static final String UserId = "UserId";
	public static final String WeiboUid = "WeiboUid";
	public static final String WToken = "WToken";
	public static final String LoginId = "LoginId";
	public static final String FacebookUid = "FacebookUid";
	public static final String Facebook = "facebook";
	public static final String WeiboUids = "WeiboUids";
    public static final String FacebookUids = "FacebookUids";
	public static final String Size = "size";
    /**
     * Same value as USERS ("users"), while Users is "Users"; only the two lower-case constants are
     * interchangeable.
     */
    public static final String UserList = "users";
    public static final String IdKey = "id";
    public static final String NameKey = "name";
    public static final String Tuid = "Tuid";
    public static final String MiriliaWeiboId = "miriliaWeibo_id";
    public static final String AppKey = "kAppKey";
    public static final String AppSecret = "kAppSecret";
    public static final String Id = "Id";
	public static final String Domain = "Domain";
	public static final String TelCode = "TelCode";
	public static final String Tel = "Tel";
	public static final String DES = "des";
	public static final String FriendId = "FriendId";
	public static final String FriendIdArray = "FriendIdArry";
	public static final String FriendBase = "FriendBase";
	public static final String FriendExt = "FriendExt";
	public static final String FriendPhoneList = "FriendPhoneList";
	public static final String FriendPhone = "FriendPhone";
	public static final String Birthday = "Birthday";
	public static final String DescriptionUpper = "DESCRIPTION";
	public static final String FacebookInfo = "FacebookInfo";
	public static final String FacebookInfoKey = "facebook_info";
	public static final String Utp = "UTP";
	public static final String Fans = "Fans";
	public static final String Follows = "Follows";
	/**
	 * FeedsList holds the same "Feeds", so either constant reads the same entry.
	 */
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
    public static final String ApproveFriendApply = "APPROVEFRIENDAPPLY";
    public static final String SearchFriend = "SEARCHFRIEND";
    public static final String Initialization = "Initialization";
    public static final String HBACKGROUND = "HBackGround";
    /**
     * LookingForTag holds the same "LookingFor". LookingForLower ("lookingfor") and
     * LookingForSnake ("looking_for") are different strings and match neither.
     */
    public static final String LookingForKey = "LookingFor";
    public static final String LIST = "List";
    public static final String USER_NUM = "UserNum";
    /**
     * Differs from USER_NUM only in case ("usernum" against "UserNum"), so a lookup with one
     * misses a value stored under the other.
     */
    public static final String USERNUM = "usernum";
    public static final String LAG_KEY = "Lag";
    public static final String Ver = "Ver";
    public static final String Badge = "Badge";
    /**
     * This is the String "1", not a number. "1".equals(1) is false because the Integer is boxed,
     * so compare it only against String values.
     */
    public static final String One = "1";
    public static final String GetLocation = "GETLOCATION";
    public static final String SetUserLocation = "SETUSERLOCATION";
    public static final String LOCATION = "Location";
    public static final String GetAllSchool = "GETALLSCHOOL";
    public static final String FRIEND_REQUEST = "FRIEND_REQUEST";
    public static final String CHANGE_TIME = "ChangeTime";
    public static final String EndId = "EndId";
    public static final String FriendList = "FriendList";
    public static final String TUids = "TUids";
    public static final String FriendPhones = "FriendPhones";
    /**
     * "Fid" is distinct from FID ("fid") and from FidStr; choosing the wrong case reads a
     * different entry.
     */
    public static final String Fid = "Fid";
    public static final String MY_STAR = "mystar";
    public static final String Dis = "dis";
    public static final String DisPKey = "dis_p";
    public static final String ShowTm = "ShowTm";
    public static final String ShowDistance = "ShowDistance";
    public static final String DisP = "DisP";
    public static final String Job = "Job";
    public static final String Prefix = "Prefix";
    public static final String FirstName = "FirstName";
    public static final String LastName = "LastName";
    public static final String NickName = "NickName";
    public static final String FansListSimple = "FANSLISTSIMPLE";
    public static final String Uname = "uname";
    public static final String HeadPic = "HeadPic";
    /**
     * HeadPicValue holds the same "headpic". HeadPic ("HeadPic") differs only in case, so it is a
     * separate key.
     */
    public static final String HeadPicKey = "headpic";
    public static final String Head = "head";
    public static final String HeadPicValue = "headpic";
    public static final String Headers = "Headers";
    public static final String HeadPicUrl = "HeadPicUrl";
    public static final String CompanyAdd = "CompanyAdd";
    public static final String PersonId = "PersonId";
    public static final String FirstNameSecond = "FirstName1";
    public static final String LastNameSecond = "LastName1";
    /**
     * ConfigCTime, BLCTime, SchoolCTime and ResourceCTime all end in "CTime", as do GroupCTime,
     * FriendCTime, MemberCTime and others further down. Each is still its own exact string, and no
     * two of them are equal.
     */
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
     * Duplicates LookingForKey; both resolve to "LookingFor".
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
    public static final String STAR = "star";
    public static final String FootPrint = "FootPrint";
    public static final String Flag = "Flag";
    /**
     * Same value as Birthday ("Birthday"). BirthdayKey ("birthday") differs in case.
     */
    public static final String BirthdayField = "Birthday";
    public static final String BirthdayKey = "birthday";
    public static final String RegisterTime = "RegisterTime";
    public static final String Sid = "Sid";
    /**
     * "Type" differs in case from TypeKey, TypeLower and TypeValue, which all hold "type" and are
     * therefore interchangeable with each other.
     */
    public static final String Type = "Type";
    public static final String TypeLower = "type";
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
    /**
     * PhoneNumberAlt repeats this value. PhoneNumberReal and PhoneNumberName are longer strings
     * and never equal it.
     */
    public static final String PhoneNumber = "PhoneNumber";
    public static final String PhoneNumberReal = "PhoneNumberReal";
    public static final String MemberDoNotExit = "MEMERBER_DO_NOT_EXIT";
    public static final String SetSuccess = "SET_SUCCESS";
	public static final String Phones = "Phones";
    public static final String PhonesFromUser = "PhonesFromUser";
    public static final String LineInfo = "LineInfo";
    public static final String Users = "Users";
	public static final String BusinessMovementTime = "business_movementTime";
    public static final String CurrentTime = "CurrentTime";
    public static final String Fuid = "Fuid";
    public static final String OnlyUid = "OnlyUid";
    public static final String Fuids = "Fuids";
    public static final String Uids = "Uids";
	public static final String UidsKey = "uids";
    public static final String FuserId = "FuserId";
    /**
     * FuidKey holds the same "Fuid" as Fuid, so both read the same entry. Fuids and FuserId are
     * distinct.
     */
    public static final String FuidKey = "Fuid";
    public static final String AllowMyFeed = "AllowMyFeed";
    public static final String IsUpHeadPic = "IsUpHeadPic";
    public static final String Schools = "Schools";
    public static final String Sex = "Sex";
    public static final String SexKey = "sex";
    /**
     * Same "Job" as the earlier Job constant. JobKey ("job") differs in case.
     */
    public static final String JobField = "Job";
    public static final String JobKey = "job";
    public static final String Sign = "Sign";
    public static final String SignKey = "sign";
    public static final String PushNearby = "PUSH_NEARBY";
    public static final String LastTm = "LastTm";
    /**
     * Three distinct spellings exist: "Vnum" here, "VNum" (VNumAlt) and "vnum" (VnumKey,
     * VnumField). Only VnumKey and VnumField are interchangeable.
     */
    public static final String Vnum = "Vnum";
	public static final String VNumAlt = "VNum";
	public static final String Num = "Num";
    public static final String NumKey = "num";
    public static final String HotLevel = "HotLevel";
    public static final String XPid = "XPid";
    public static final String commentNum = "commentnum";
    public static final String OldPassword = "OldPassword";
    public static final String NewPassword = "NewPassword";
    public static final String Password = "Password";
    public static final String GetFriendDelLog = "GETFRIENDDELLOG";
    /**
     * FunKey holds the same "fun".
     */
    public static final String Fun = "fun";
    public static final String Tels = "Tels";
    public static final String PhoneArr = "PhoneArr";
	public static final String LeaveNum = "LeaveNum";
    public static final String FeedNum = "FeedNum";
    public static final String TotalNum = "TotalNum";
	/**
	 * Same string as MessageValue. Message ("Message") differs in case.
	 */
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
	 * The lower-case value "result" sits under the plain name. ResultValue carries "Result", so
	 * the Value suffix here does not mean lower case.
	 */
	public static final String Result = "result";
	public static final String ResultValue = "Result";
	public static final String Model = "Model";
	public static final String GroupCTime = "GroupCTime";
	public static final String FriendCTime = "FriendCTime";
	public static final String NotificaitonCTime = "NotificaitonCTime";
	public static final String DelFriendCTime = "DelFriendCTime";
	public static final String Fields = "Fields";
    public static final String FieldsKey = "fields";
    public static final String WeekInfo = "WeekInfo";
    public static final String AddrInfo = "AddrInfo";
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
    public static final String Lat = "Lat";
    public static final String LatKey = "lat";
    public static final String Lng = "Lng";
    public static final String LngKey = "lng";
    public static final String City = "City";
    public static final String CityKey = "city";
    public static final String Msg = "msg";
    /**
     * Repeats LastTm ("LastTm").
     */
    public static final String LastTmField = "LastTm";
    public static final String praiseNum = "praisenum";
    public static final String PlatName = "PlatName";
    public static final String Switch = "Switch";
    public static final String Atts = "Atts";
    public static final String Stm = "Stm";
    /**
     * TmKey ("tm") differs in case from this "Tm". Stm is a separate string.
     */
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
	public static final String GetFriendListSimple = "GETFRIENDLISTSIMPLE";
    public static final String GetFansListSimple = "GETFANSLISTSIMPLE";
	public static final String GetFriendListOnlyUser = "GETFRIENDLISTONLYUSER";
	public static final String UserBase = "UserBase";
	public static final String UserPhones = "UserPhones";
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
     * This value is camel case ("getUserByUserId"), unlike the upper-case operation names around
     * it. Likewise GetIsBinding ("getIsBinding") and GetIsBindingUpper ("GETISBINDING") are
     * different strings.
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
    /**
     * FeedId holds the same "FeedId". FeedIds and FeedUid are distinct.
     */
    public static final String FeedIdKey = "FeedId";
    public static final String GetLastFeedList = "GETLASTFEEDLIST";
    public static final String GetAroundFeeds = "GETAROUNDFEEDS";
    public static final String GetAroundUsers = "GETAROUNDUSERS";
    public static final String GetAroundUsersBeta = "GETAROUNDUSERS_BETA";
    public static final String GetNearbyAdvFeeds = "GETNEARBYADVFEEDS";
    public static final String GetMessageList = "GETMESSAGELIST";
    public static final String GetDomainListBeta = "GETDOMAINLISTBETA";
    public static final String UploadContactNew = "UPLOADCONTACTNEW";
    public static final String HotMusic = "HOTMUSIC";
    public static final String BillboardMusic = "BILLBOARDMUSIC";
    public static final String UkMusic = "UKMUSIC";
    public static final String GetAblumMusic = "GETABLUMMUSIC";
    public static final String GetAblumFeeds = "GETABLUMFEEDS";
    public static final String GetUserActTm = "GETUSERACTTM";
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
    public static final String DeleteFriendsBeta = "DELETEFRIENDS_BETA";
    public static final String AddBlackList = "ADDBLACKLIST";
    public static final String DelBlackList = "DELBLACKLIST";
    public static final String GetBlackList = "GETBLACKLIST";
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
    public static final String FID = "fid";
    public static final String StartId = "StartId";
    public static final String Rows = "Rows";
    public static final String RowsKey = "rows";
    public static final String OrderBy = "OrderBy";
    public static final String FeedsList = "Feeds";
    public static final String FeedIds = "FeedIds";
    public static final String Longitude = "Longitude";
    public static final String Latitude = "Latitude";
    public static final String FeedId = "FeedId";
    public static final String FeedUid = "FeedUid";
    /**
     * Only this constant holds "result_code". CodeKey and CodeValue both hold "code", and Code and
     * CodeOut both hold "Code", so the two pairs differ only in case.
     */
    public static final String ResultCode = "result_code";
    public static final String CodeKey = "code";
	public static final String Code = "Code";
    public static final String CodeValue = "code";
    public static final String CountryList = "CountryList";
    public static final String GetIsRegister = "GETISREGISTER";
    public static final String InviteFriendArr = "INVITEFRIENDARR";
    public static final String GetPhonesIsRegist = "GETPHONESISREGIST";
    public static final String GetRegTel = "GETREGTEL";
    public static final String AddFriendBeta = "ADDFRIEND_BETA";
    public static final String GetUsersInfo = "GETUSERSINFO";
	public static final String Watching = "WATCHING";
    public static final String UserName = "UserName";
    public static final String IdType = "IdType";
	/**
	 * Duplicates ToUid. FromUidAlt likewise duplicates FromUid, while FromUserId is a separate
	 * string.
	 */
	public static final String ToUidAlt = "ToUid";
	public static final String MessageList = "MessageList";
    public static final String DomainList = "DomainList";
    public static final String Ping = "ping";
    public static final String Scheme = "Scheme";
    public static final String Path = "Path";
    public static final String ImgRead = "img_read";
    public static final String ImgUpload = "img_upload";
    public static final String Web = "web";
    /**
     * Equals SchoolKey ("school"). School ("School") differs in case.
     */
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
	public static final String USERS = "users";
	/**
	 * DataValue and DataField also hold "data", so all three are interchangeable. Data ("Data") is
	 * not.
	 */
	public static final String DataKey = "data";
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
    /**
     * TimeValue equals TimeKey ("time"). Time ("Time") differs in case.
     */
    public static final String TimeValue = "time";
    public static final String VnumKey = "vnum";
    /**
     * MsgValue equals Msg ("msg").
     */
    public static final String MsgValue = "msg";
    public static final String VnumField = "vnum";
	public static final String Orig = "orig";
	/**
	 * Same value as Code ("Code").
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
	/**
	 * HttpPort, ImgPort and MsgPort are key names held as strings, not port numbers; the Port
	 * constant ("Port") is another key of the same kind.
	 */
	public static final String HttpPort = "HttpPort";
	public static final String ImgAddr = "ImgAddr";
	public static final String ImgPort = "ImgPort";
	public static final String MsgPort = "MsgPort";
	public static final String MsgAddr = "MsgAddr";
	public static final String SchoolUrl = "SchoolUrl";
	public static final String StatisticalUrl = "StatisticalUrl";
	public static final String BaseInfo = "BaseInfo";
	public static final String Honour = "Honour";
    /**
     * Song ("song") and SongId ("song_id") are separate keys, and neither matches SongLink or
     * SongList.
     */
    public static final String Song = "song";
    public static final String SongId = "song_id";
    public static final String Singer = "singer";
    public static final String Album = "album";
    public static final String SingerPicSmall = "singerPicSmall";
}
