/*
 * Sends comment, praise and feed-history commands to the server as JSON and turns the server's
 * JSON into Comment, Praise, ContentRecord and Feed model objects. Each network method builds a
 * request string with JsonCommandBuilder and sends it through HttpClient2 to the active domain's
 * server URL. It then passes the reply to JsonCommandBuilder.syncServerTime and reads the
 * command-named object under "Command". The parsers keep no state: list parsers loop over a
 * JSONArray and hand each element to parseComment, parsePraise or parseUser, and result-level
 * parsers gather those lists into a FeedListData. Most failures are caught and printed, and each
 * method signals them in its own way: null, a partly filled FeedListData, an "Error"/"socketError"
 * string, or false.
 */
package com.mirilia.webservice;

import android.content.Context;
import android.util.Base64;

import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedListData;
import com.mirilia.model.feed.Praise;
import com.mirilia.model.ContentRecord;
import com.mirilia.api.HttpClient2;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.views.common.util.ByteArrayTransformer;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentWebService {
	/**
	 * JSON key names shared by the parsers below; changeTimeKey and commentIdKey are public so
	 * other classes can read the same fields.
	 */
	private static final String expressionIdKey = "ExpressionId";
	public static final String changeTimeKey = "ChangeTime";
	private static final String praHeadPicKey = "PraHeadPic";
	public static final String commentIdKey = "CommentId";
	private static final String postTimeKey = "PostTime";
	private static final String headPicKey = "HeadPic";
	private static final String replyUidKey = "ReplyUid";
	private static final String replyIdKey = "ReplyId";
	private static final String replyUserIdKey = "ReplyUserId";

	/**
	 * Requests one page of a feed's comments. Returns the comments, a users list holding one
	 * ContentRecord per comment at the same index, any embedded feeds and praises, and CommentNum
	 * as the page count. Any exception returns null, so null means the request or parse failed,
	 * not that the page was empty.
	 */
	public static FeedListData fetchComments(int type, long feedId, String userId, int page, int size, int time, android.content.Context context) {
		List<Comment> comments = new ArrayList<Comment>();
		List<Feed> mFeedList = new ArrayList<Feed>();
		List<ContentRecord> users = new ArrayList<ContentRecord>();
        List<Praise> parsePraises = new ArrayList<Praise>();
		int pagecount = 0;
		try {
	        String jstr = JsonCommandBuilder.writeGetCommentListJson(type, feedId, userId, page, size, time);
			LogHelper.logDebug("LOG_MY", "jstr:" + jstr);
			
			// An IOException from the network call lands in the first catch and makes the method
			// return null.
			JSONObject mJSON = HttpClient2.send(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);
			// The reply goes to syncServerTime before any command field is read.
			JsonCommandBuilder.syncServerTime(mJSON);
			LogHelper.logInfo("getComment", "mJSON:" + mJSON);
            JSONObject cmdJsonObject = mJSON.getJSONObject("Command");
            JSONObject commandgetcommentlist = cmdJsonObject.getJSONObject("GETCOMMENTLIST");
            LogHelper.logInfo("detail", "detail:" + commandgetcommentlist.toString());
            // CommentNum and CommentList are required: getInt and getJSONArray throw when they are
            // absent, and the method then returns null. FeedList and PraiseList below are
            // optional.
            pagecount = commandgetcommentlist.getInt("CommentNum");
            JSONArray commentsJson = commandgetcommentlist.getJSONArray("CommentList");
            LogHelper.logDebug("getComment", "commentsJson:" + commentsJson);
            LogHelper.logDebug("LOG_MY", "arraylen:" + commandgetcommentlist.length());

			
	        for (int i = 0; i < commentsJson.length(); i++) {
	            // An element that is not a JSON object fails this cast, and the catch below then
	            // returns null for the whole call.
	            JSONObject commentJson = (JSONObject) commentsJson.opt(i);
	            LogHelper.logInfo("getComment", "OneComment : " + commentJson.toString());
	            // parseComment reads the same object; Uid and UserId are read again here as text
	            // for the ContentRecord that pairs with this comment.
	            Comment comment = parseComment(commentJson);
	            String userGuid = "";
	            String userDisplayName = "";
	            if(ProtocolParser.hasValue(commentJson, "Uid")) {
	                    userGuid = commentJson.getString("Uid");
	            }
				 if (ProtocolParser.hasValue(commentJson,
	                            "UserId")) {
	                  userDisplayName = commentJson.getString("UserId");
	                }
	           
	            ContentRecord user=new ContentRecord();
	            user.setUidText(userGuid);
	            // UserId is Base64-decoded, then passed through ByteArrayTransformer.transform,
	            // then made into a String with the platform default charset; parseComment decodes
	            // the same field the same way.
	            user.setUserIdText(new String(ByteArrayTransformer.transform(Base64.decode(userDisplayName, Base64.DEFAULT))));
                comments.add(comment);
	            users.add(user);
	        }
	        // When FeedList is absent, mFeedList stays the empty list created above, never null.
	        if (ProtocolParser.hasValue(commandgetcommentlist, "FeedList")) {
                JSONArray feedJSONArray = commandgetcommentlist.getJSONArray("FeedList");
                mFeedList = FeedWebService.getFeedList(feedJSONArray);
	        }
	        // When PraiseList is absent, the result's praises stay an empty list.
	        if (ProtocolParser.hasValue(commandgetcommentlist, "PraiseList")) {
                JSONArray praisesJson = commandgetcommentlist.getJSONArray("PraiseList");
                LogHelper.logInfo("getComment", "praiseJson" + praisesJson.toString());
                parsePraises = parsePraises(praisesJson);
            }else{
                LogHelper.logInfo("getComment", "--false--");
            }
	    } catch (java.io.IOException e) {
	            e.printStackTrace();
	        return null;
	    } catch (Exception e) {
	            e.printStackTrace();
	        return null;
	    }
		// Reached only when the whole parse succeeded, so every list here is non-null.
		FeedListData result = new FeedListData();
		result.setExtras(users);
		result.setComments(comments);
		result.setFeeds(mFeedList);
		result.setPageCount(pagecount);
		result.setPraises(parsePraises);
		return result;
	}

	/**
	 * Converts each element with parsePraise, keeping array order; an empty array gives an empty
	 * list. The first element that fails to parse throws and the whole list is lost.
	 */
	public static List<Praise> parsePraises(JSONArray praisesJson) throws Exception {
		List<Praise> praises = new ArrayList<Praise>();
		for (int i = 0; i < praisesJson.length(); i++) {
			JSONObject praiseJson = (JSONObject) praisesJson.opt(i);
			Praise praise = parsePraise(praiseJson);
			praises.add(praise);
		}
		return praises;
	}
	
	
	/**
	 * Converts each element with parseUser in order; one bad element throws out of the method,
	 * unlike parseComments, which skips bad elements.
	 */
	public static List<ContentRecord> parseUsers(JSONArray usersJson) throws Exception {
		List<ContentRecord> users = new ArrayList<ContentRecord>();
		for (int i = 0; i < usersJson.length(); i++) {
			JSONObject userJson = (JSONObject) usersJson.opt(i);
			ContentRecord user = parseUser(userJson);
			users.add(user);
		}
		return users;
	}	
	/**
	 * Builds a ContentRecord from whichever keys are present; absent keys leave ContentRecord's
	 * own defaults. A key present with the wrong type makes the getter throw out of this method.
	 */
	public static ContentRecord parseUser(JSONObject jsonObject)  throws Exception {
        ContentRecord u = new ContentRecord();
        if(ProtocolParser.hasValue(jsonObject, "Uid")){
                // Uid is read as an int here, while fetchComments stores it as text through
                // setUidText.
                u.setUid(jsonObject.getInt("Uid"));
        }
        if (ProtocolParser.hasValue(jsonObject, "UserId")) {
        	// UserId is Base64-decoded and transformed, then parsed as a long. A decoded value
        	// that is not a decimal number throws NumberFormatException to the caller.
        	String strUserId=new String(ByteArrayTransformer.transform(Base64.decode(jsonObject.getString("UserId"), Base64.DEFAULT))); 
        	LogHelper.logInfo("jsonObject","jsonObject="+jsonObject.toString()+"\nstrUserId="+strUserId);
             u.setUserId(Long.parseLong(strUserId));
        }
        if(ProtocolParser.hasValue(jsonObject, "NickName")){
              u.setNickName(jsonObject.getString("NickName"));
        }
        if(ProtocolParser.hasValue(jsonObject, "HeadPic")){
                u.setHeadPic(jsonObject.getString("HeadPic"));
        }
        if(ProtocolParser.hasValue(jsonObject, "Birthday")){
             String strTemp = jsonObject.getString("Birthday");
             // An empty Birthday string leaves the birthday unset; otherwise DateUtils.parseDate
             // runs and any exception it throws propagates.
             if (strTemp == null || "".equals(strTemp)) {

             }  else {
                  u.setBirthday(DateUtils.parseDate(strTemp));
             }

        }
        if(ProtocolParser.hasValue(jsonObject, "Sex")){
                u.setSex(jsonObject.getInt("Sex"));
        }
        if(ProtocolParser.hasValue(jsonObject, "Sign")){
                u.setSign(jsonObject.getString("Sign"));
        }
        if(ProtocolParser.hasValue(jsonObject, "LastTm")){
                u.setLastTime(jsonObject.getLong("LastTm"));
        }
        if(ProtocolParser.hasValue(jsonObject, "LastTm")){
                u.setLastTime((jsonObject.getLong("LastTm")));
		LogHelper.logDebug("getOneUser","time "+u.getLastTime());
			
        }
        if (ProtocolParser.hasValue(jsonObject, "Honour")) {
            u.setHonour(jsonObject.getInt("Honour"));
        }
        if(ProtocolParser.hasValue(jsonObject, "School")){
            u.setSchool(jsonObject.getInt("School"));
        }
        if(ProtocolParser.hasValue(jsonObject, "Job")){
            u.setJob(jsonObject.getInt("Job"));
        }
	return u;
	}
	/**
	 * Every field starts at a default (0, "" or -1), so a missing key yields that default in the
	 * Praise; a key present with the wrong type throws JSONException.
	 */
	public static Praise parsePraise(JSONObject praisesJson) throws JSONException {
		Praise praise = new Praise();
		int Id = 0;
        int Uid = 0;
        long FeedId = 0;
        String HeadPic = "";
        int ExpressionId = 0;
        long changeTime = 0;
        String name = "";
        String Pic ="";
        // Sex defaults to -1 rather than 0, so a praise without a Sex field can be told apart; it
        // ends up in the praise's type.
        int Sex = -1;
        if (ProtocolParser.hasValue(praisesJson, "Id")) {
        	  Id = praisesJson.getInt("Id");
        	  LogHelper.logInfo("feedlist", "getOnePraise id:"+Id);
        }
        if (ProtocolParser.hasValue(praisesJson, "Uid")) {
        	Uid = praisesJson.getInt("Uid");
        	LogHelper.logInfo("feedlist", "getOnePraise uid:"+Uid);
        }
        if (ProtocolParser.hasValue(praisesJson, "FeedId")) {
        	FeedId = praisesJson.getLong("FeedId");
        	LogHelper.logInfo("feedlist", "getOnePraise feedId:"+FeedId);
        }
        // Praise entries carry their picture under "PraHeadPic", not the "HeadPic" key that
        // comments use.
        if (ProtocolParser.hasValue(praisesJson, praHeadPicKey)) {
            HeadPic = praisesJson.getString(praHeadPicKey);
            LogHelper.logInfo("feedlist", "getOnePraise praHeadPic:"+HeadPic);
        }
        if (ProtocolParser.hasValue(praisesJson, expressionIdKey)) {
        	ExpressionId = praisesJson.getInt(expressionIdKey);
        	LogHelper.logInfo("feedlist", "getOnePraise expressionId:"+ExpressionId);
        }
	 if (ProtocolParser.hasValue(praisesJson, changeTimeKey)) {
            changeTime = praisesJson.getLong(changeTimeKey);
            LogHelper.logInfo("feedlist", "getOnePraise changeTime:"+changeTime);

        }
         if (ProtocolParser.hasValue(praisesJson, "NickName")) {
        	name = praisesJson.getString("NickName");
        	LogHelper.logInfo("feedlist", "getOnePraise name:"+name);
         }
         if (ProtocolParser.hasValue(praisesJson, "UserId")) {
         	Pic = praisesJson.getString("UserId");
         	LogHelper.logInfo("feedlist", "getOnePraise userId:"+Pic);
          }
        if (ProtocolParser.hasValue(praisesJson, "Sex")) {
            Sex = praisesJson.getInt("Sex");
            LogHelper.logInfo("feedlist", "getOnePraise sex:"+Sex);
        }
        LogHelper.logInfo("feedlist", " getOnePraise >> " + praisesJson.toString());
	    // Mapping onto Praise: NickName goes into extra, the raw UserId text (not decoded) into
	    // picUrl, and Sex into type.
	    praise.setPraiseId(Id);
        	praise.setUid(Uid);
        	praise.setFeedId(FeedId);
        	praise.setExpressionId(ExpressionId);
        	praise.setChangeTime(changeTime);
        	praise.setHeadPic(HeadPic);
        	praise.setPicUrl(Pic);
        	praise.setExtra(name);
            praise.setType(Sex);
	return praise;
	}

	/**
	 * Returns null for a null object, which parseComments then skips. Otherwise each known key is
	 * read if present, with 0, "" or null as the default.
	 */
	public static Comment parseComment(JSONObject commentJson) throws Exception {
        if (commentJson == null)
            return null;
		Comment comment = new Comment();
		long CommentId = 0;
		if (ProtocolParser.hasValue(commentJson, commentIdKey)) {
	        CommentId =commentJson.getLong(commentIdKey); 
		}
		String ContentText = "";
        if (ProtocolParser.hasValue(commentJson, "Message")) {
            ContentText = commentJson.getString("Message");
        }
		long ReplyId = 0;
		if (ProtocolParser.hasValue(commentJson, replyIdKey)) {
			ReplyId =commentJson.getLong(replyIdKey);
		}

		String HeadPic = "";
		if (ProtocolParser.hasValue(commentJson, headPicKey)) {
			HeadPic =commentJson.getString(headPicKey);
		}

		long target = 0;
		if (ProtocolParser.hasValue(commentJson, "Target")) {
			target =commentJson.getLong("Target");
		}
		int uid = 0;
		if (ProtocolParser.hasValue(commentJson, "Uid")) {
	        uid =commentJson.getInt("Uid");
		}
        String userId = "";
        if (ProtocolParser.hasValue(commentJson, "UserId")) {
            userId = commentJson.getString("UserId");
        }
		String nickName = "";
		if (ProtocolParser.hasValue(commentJson, "NickName")) {
            nickName = commentJson.getString("NickName");
		}
		    int replyUid = 0;
            if (ProtocolParser.hasValue(commentJson, "ReplyUid")) {
                replyUid = commentJson.getInt("ReplyUid");
            }

            // Starts as null rather than ""; the check before setUpdateTime treats both as absent.
            String replyUserId = null;
            if (ProtocolParser.hasValue(commentJson, "ReplyUserId")) {
                replyUserId = commentJson.getString("ReplyUserId");
            }
		long changeTime = 0;
		if (ProtocolParser.hasValue(commentJson, changeTimeKey)) {
			// ChangeTime is read as text and multiplied by 1000, so "12" becomes 12000. A
			// non-numeric value falls back to 0 instead of failing the comment.
			String pns = commentJson.getString(changeTimeKey);
			  try  
			  {  
				  changeTime = Long.parseLong(pns)*1000;
		      } catch (NumberFormatException e)  
		      {  
		    	  changeTime = 0;
		    	  e.printStackTrace();  
		      }    
		}
		
		// A PostTime that DateUtils cannot parse is swallowed, so the comment is still returned,
		// just without a create time.
		try {
            if (ProtocolParser.hasValue(commentJson, postTimeKey)) {
                String postTimeStr = commentJson.getString(postTimeKey);
                comment.setCreateTime(DateUtils.parseDateTime(postTimeStr));
            }
		}catch(Exception e){
        	e.printStackTrace();
        }
	    // Mapping onto Comment: Uid becomes authorId, NickName becomes remark, ReplyId becomes
	    // parentId, and ReplyUid is stored through setStatus.
	    comment.setContent(ContentText);
	    comment.setTargetId(target);
	    comment.setAuthorId(uid);
	    comment.setRemark(nickName);
	    // Only a non-empty UserId is decoded, using the same Base64 and transform steps as
	    // fetchComments.
	    if(userId != null && !"".equals(userId)) {
	    	comment.setUserId(new String(ByteArrayTransformer.transform(Base64.decode(userId, Base64.DEFAULT))));
	    }
	    comment.setCommentId(CommentId);
	    comment.setParentId(ReplyId);
		comment.setHeadPic(HeadPic);
        comment.setStatus(replyUid);
        comment.setChangeTime(changeTime);
        if (replyUserId != null && !"".equals(replyUserId)) {
        	// ReplyUserId is decoded the same way and parsed as a long into updateTime. A decoded
        	// value that is not a number throws NumberFormatException out of parseComment.
        	comment.setUpdateTime(Long.parseLong(new String(ByteArrayTransformer.transform(Base64.decode(replyUserId, Base64.DEFAULT)))));
        }
		return comment;
	}

	/**
	 * Parses each comment on its own: an exception from one element is caught and that element
	 * dropped. Null results are skipped too, so one bad comment does not lose the rest.
	 */
	public static List<Comment> parseComments(JSONArray commentsJson) throws JSONException, ParseException {
		List<Comment> comments = new ArrayList<Comment>();
		for (int i = 0; i < commentsJson.length(); i++) {
			JSONObject commentJson = (JSONObject) commentsJson.opt(i);
			Comment comment = null;
			try {
				comment = parseComment(commentJson);
			}catch(Exception e){
				e.printStackTrace();
			}
			if (comment != null)
				comments.add(comment);
		}
		return comments;
	}

	/**
	 * Does the same per-comment work as fetchComments, but on a raw JSON string whose top level
	 * holds CommentList and optionally FeedList. Errors are swallowed, so it always returns a
	 * FeedListData holding whatever was parsed before the failure. Page count and praises are
	 * never set here.
	 */
	public static FeedListData parseCommentResult(String json) {
		List<Comment> mCommentList = new ArrayList<Comment>();
		List<Feed> mFForums = new ArrayList<Feed>();
		List<ContentRecord> users = new ArrayList<ContentRecord>();
        try {
            JSONObject mJSON = new JSONObject(json);
            JSONArray commentsJson = mJSON.getJSONArray("CommentList");
            for (int i = 0; i < commentsJson.length(); i++) {
                JSONObject commentJson = (JSONObject) commentsJson.opt(i);
                Comment comment = parseComment(commentJson);
                String userGuid = "";
                String userDisplayName = "";
                if(ProtocolParser.hasValue(commentJson, "Uid")) {
                        userGuid = commentJson.getString("Uid");
                }
               if (ProtocolParser.hasValue(commentJson, "UserId")) {
                        userDisplayName = commentJson.getString("UserId");
                }
                ContentRecord user=new ContentRecord();
                user.setUidText(userGuid);
                user.setUserIdText(new String(ByteArrayTransformer.transform(Base64.decode(userDisplayName, Base64.DEFAULT))));
                mCommentList.add(comment);
                users.add(user);
            }
            if (ProtocolParser.hasValue(mJSON, "FeedList")) {
                JSONArray feedJSONArray = mJSON.getJSONArray("FeedList");
                mFForums = FeedWebService.getFeedList(feedJSONArray);
            }

        } catch (Exception e) {
                e.printStackTrace();
        }
		FeedListData result = new FeedListData();
		result.setExtras(users);
		result.setComments(mCommentList);
		
		result.setFeeds(mFForums);

		return result;
	}
	
	/**
	 * Returns the first feed of the string's FeedList. It returns null when the key is missing,
	 * the list is empty or the JSON fails to parse.
	 */
	public static Feed parseFeed(String json){
		
		List<Feed> feeds = new ArrayList<Feed>();
		try {
		    JSONObject mJSON = new JSONObject(json);
            if (ProtocolParser.hasValue(mJSON, "FeedList")) {
            	JSONArray feedJSONArray = mJSON.getJSONArray("FeedList");
                feeds = FeedWebService.getFeedList(feedJSONArray);
            }
		}catch (Exception e) {
            e.printStackTrace();
        }
		Feed feed = null;
		if(!ValidationUtils.isEmpty(feeds)){
			feed =  feeds.get(0);
		}
		return feed;
	}
	
	/**
	 * Returns the first praise of the string's PraiseList. It returns null when the key is
	 * missing, the list is empty or parsing throws.
	 */
	public static Praise parseNewExpression(String json){
		List<Praise> praises = new ArrayList<Praise>();
		try{
			JSONObject mJSON = new JSONObject(json);
			if(ProtocolParser.hasValue(mJSON,"PraiseList")){
				JSONArray praisesArray=mJSON.getJSONArray("PraiseList");
				praises= parsePraises(praisesArray);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Praise peaise = null;
		if(!ValidationUtils.isEmpty(praises)){
			LogHelper.logDebug("FRIEND_NEWEXPRESSION", "getNewExpression 1");
			peaise =  praises.get(0);
		}
		else{
			LogHelper.logDebug("FRIEND_NEWEXPRESSION", "getNewExpression 2");
		}
        return peaise;
	}

    /**
     * Sends a new comment. On success it writes the server-assigned CommentId into the passed
     * comment and returns the server's Result text. A Result of "0" or any parse error gives
     * "Error", and an IOException gives "socketError".
     */
    public static String addComment(Comment comment, String globalCode) {
		int commentId = 0;
		String result = "Error";
		try {

			String jstr = JsonCommandBuilder.writeAddCommentJson(comment,
					globalCode);
			JSONObject mJSON = HttpClient2.send(DomainCache.getActiveDomain()
					.getServerUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(mJSON);
			JSONObject cmdJsonObject = mJSON.getJSONObject("Command");
			JSONObject ADDCOMMENT = cmdJsonObject.getJSONObject("ADDCOMMENT");
			result = ADDCOMMENT.getString("Result");
			if (result.equals("0")) {
				result = "Error";
			} else {
				// CommentId is read as an int; the comment is changed only on this success path.
				commentId = ADDCOMMENT.getInt("CommentId");
				comment.setCommentId(commentId);
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "socketError";
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("LOG_MY", "addcomment:" + e.getMessage());
			result = "Error";
		}
		return result;
	}

	/**
	 * Returns true only when DELCOMMENT's "result" value is present and is not "0"; any exception
	 * leaves it false.
	 */
	public static boolean deleteComment(long feedid, long commentid,
			long reserved) {
		boolean success = false;
		String result = "0";
		try {

			// The builder takes the comment id before the feed id, the reverse of this method's
			// parameter order.
			String jstr = JsonCommandBuilder.writeDelCommentJson(commentid,
					feedid, reserved);
			JSONObject mJSON = HttpClient2.send(DomainCache.getActiveDomain()
					.getServerUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(mJSON);
			JSONObject cmdJsonObject = mJSON.getJSONObject("Command");
			JSONObject ADDCOMMENT = cmdJsonObject.getJSONObject("DELCOMMENT");
			result = ADDCOMMENT.getString("result");
			if (result.equals("0")) {
				success = false;
			} else {
				success = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logDebug("LOG_MY", "addcomment:" + e.getMessage());
		}
		return success;
	}
	/**
	 * Returns parsed comments only when Result is non-zero and Comments is present. Otherwise it
	 * returns null, including after any exception, so callers must handle null.
	 */
	public static List<Comment> getCommentsForAroundFeed(long feedid, long uid, long newTime, long isReverse, long page){
        List<Comment> resultList = null;
        try {
            String jstr = JsonCommandBuilder.writeGetCommentsForAroundFeedJson(feedid, uid,newTime, isReverse, page);
            LogHelper.logDebug("free","jstr "+jstr);
			JSONObject mJSON;
			try {
				mJSON = HttpClient2.send(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);
			} catch (Exception e) {
				LogHelper.logDebug("free","getCommentsForAroundFeed  Exception");
				throw e;
			}
            
            JsonCommandBuilder.syncServerTime(mJSON);
            JSONObject cmdJsonObject = mJSON.getJSONObject("Command");
            JSONObject GETCOMMENTSFORAROUNDFEED = cmdJsonObject.getJSONObject("GETCOMMENTSFORAROUNDFEED");
            int Result = GETCOMMENTSFORAROUNDFEED.getInt("Result");
            // Any non-zero Result counts as success here, while getCommentsAndPraisesForAroundFeed
            // requires exactly 1.
            if (Result != 0) {
            	if (ProtocolParser.hasValue(GETCOMMENTSFORAROUNDFEED, "Comments")) {
            		JSONArray commentsJson = GETCOMMENTSFORAROUNDFEED.getJSONArray("Comments");
            		resultList = parseComments(commentsJson);
            	}
            }
                
            
        } catch (Exception e) {
        	e.printStackTrace();
            LogHelper.logDebug("LOG_MY", "getCommentsForAroundFeed :" + e.getMessage());
        }
    	return resultList;
	}
	
	/**
	 * One request whose reply carries two command objects, GETCOMMENTSFORAROUNDFEED and
	 * GETPRAISESFORAROUNDFEED. The method always returns a FeedListData and never null; a section
	 * that is missing, not successful or throws leaves its field unset. Because both sections
	 * share one try, an exception in the comment part skips the praise part.
	 */
	public static FeedListData getCommentsAndPraisesForAroundFeed(long feedid, long uid, long newTime, long isReverse, long page){
		FeedListData result = new FeedListData();
        try {
            String jstr = JsonCommandBuilder.writeGetCommentsAndPraisesForAroundFeedJson(feedid, uid,newTime, isReverse, page);
            LogHelper.logDebug("free","jstr "+jstr);
			JSONObject mJSON;
			try {
				mJSON = HttpClient2.send(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);
			} catch (Exception e) {
				LogHelper.logDebug("free","getCommentsAndPraisesForAroundFeed  Exception");
				throw e;
			}
            
            JsonCommandBuilder.syncServerTime(mJSON);
            JSONObject cmdJsonObject = mJSON.getJSONObject("Command");
            JSONObject GETCOMMENTSFORAROUNDFEED = cmdJsonObject.getJSONObject("GETCOMMENTSFORAROUNDFEED");
            int Result = GETCOMMENTSFORAROUNDFEED.getInt("Result");
            if (Result == 1) {
            	if (ProtocolParser.hasValue(GETCOMMENTSFORAROUNDFEED, "Comments")) {
            		JSONArray commentsJson = GETCOMMENTSFORAROUNDFEED.getJSONArray("Comments");
            		List<Comment> comments = parseComments(commentsJson);
            		result.setComments(comments);
            	}
				if (ProtocolParser.hasValue(GETCOMMENTSFORAROUNDFEED, "Users")) {
					JSONObject UsersJSONObject = GETCOMMENTSFORAROUNDFEED
							.getJSONObject("Users");
					LogHelper.logDebug("usersJSONObject",
							UsersJSONObject.toString());
					// Users is an object keyed by uid strings; names() returns null for an empty
					// object. Each key is parsed as an int, and a non-numeric key throws and
					// abandons the rest.
					JSONArray uidsJSONArray = UsersJSONObject.names();
					if (uidsJSONArray != null) {
						List<Integer> uids = new ArrayList<Integer>();
						int length = uidsJSONArray.length();
						for (int i = 0; i < length; i++) {
							uids.add(uidsJSONArray.getInt(i));
						}
						// For each user, every comment whose authorId equals that uid gets its
						// head picture and remark overwritten with the user's head picture and
						// nickname. This costs one pass over the comments per user.
						for (Integer userUid : uids) {
							JSONObject oneUserJSON = UsersJSONObject
									.getJSONObject(String.valueOf(userUid));
							ContentRecord user = parseUser(oneUserJSON);
							if (user != null) {
								List<Comment> comments = result.getComments();
								for (Comment mcomment : comments) {
									if (mcomment.getAuthorId() == userUid) {
										mcomment.setHeadPic(user.getHeadPic());
										mcomment.setRemark(user.getNickName());
									}
								}
							}
						}
					}
				}
            }
            
            
            JsonCommandBuilder.syncServerTime(mJSON);
            LogHelper.logInfo("PraiseList","mJSON:"+mJSON.toString());
            cmdJsonObject = mJSON.getJSONObject("Command");
            // The praise section is read from the same reply even when the comment section
            // reported failure.
            JSONObject GETPRAISESFORAROUNDFEED = cmdJsonObject.getJSONObject("GETPRAISESFORAROUNDFEED");
            Result = GETPRAISESFORAROUNDFEED.getInt("Result");
            if (Result == 1) {
            	if (ProtocolParser.hasValue(GETPRAISESFORAROUNDFEED, "Praises")) {
            		LogHelper.logInfo("PraiseList", GETPRAISESFORAROUNDFEED.getJSONArray("Praises").toString());
            		List<Praise> praises = parsePraises(GETPRAISESFORAROUNDFEED.getJSONArray("Praises"));
					// When Praises is present, Users is required: getJSONObject throws if it is
					// absent, and the praises are then left unset.
					JSONObject usersInfo = GETPRAISESFORAROUNDFEED.getJSONObject("Users");//对应所有的性别号
					if(praises != null && praises.size() > 0){
						for (int i=0; i<praises.size(); i++){
							// Users keys are the decimal uid, so uid 42 looks up "42". A found
							// entry's Sex replaces the value parsePraise put in type, and praises
							// without an entry keep that value.
							if(ProtocolParser.hasValue(usersInfo, ""+praises.get(i).getUid())){
								JSONObject p = usersInfo.getJSONObject(""+praises.get(i).getUid());
								int Sex = p.getInt("Sex");
								praises.get(i).setType(Sex);
							}
						}
					}
					result.setPraises(praises);
            	}
            }
                
            
        } catch (Exception e) {
        	e.printStackTrace();
            LogHelper.logDebug("LOG_MY", "getCommentsAndPraisesForAroundFeed :" + e.getMessage());
        }
    	return result;
	}
	/**
	 * Sends the flag and id list and only logs whether Result was 1; every failure is swallowed,
	 * so the caller gets no success signal.
	 */
	public static void addFeedHistory(int flag, List<Long> list) {
		try {
			String jstr = JsonCommandBuilder.buildAddFeedHistory(flag,list);
			LogHelper.logDebug("addFeedHistory","jstr "+jstr);
			
			JSONObject resultObject = HttpClient2.send(DomainCache.getActiveDomain().getServerUrl().toString(), jstr);

			JsonCommandBuilder.syncServerTime(resultObject);
			JSONObject cmdJsonObject = resultObject.getJSONObject("Command");
			JSONObject addFeedHistory = cmdJsonObject.getJSONObject("ADDFEEDHISTORY");
			int Result = addFeedHistory.getInt("Result");
			if (Result == 1) {
				LogHelper.logDebug("addFeedHistory","addFeedHistory success ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
