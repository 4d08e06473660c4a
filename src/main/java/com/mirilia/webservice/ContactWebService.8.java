package com.mirilia.webservice;

import com.mirilia.api.HttpClient2;
import com.mirilia.model.ad.ADBase;
import com.mirilia.model.feed.BookFeed;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedBase;
import com.mirilia.model.feed.MovieEnrollInfo;
import com.mirilia.model.feed.MovieFeed;
import com.mirilia.model.feed.MusicFeed;
import com.mirilia.model.jsonentity.ContactBatchPage;
import com.mirilia.model.jsonentity.FeedGroup;
import com.mirilia.model.jsonentity.FeedResponse;
import com.mirilia.model.jsonentity.FeedSummary;
import com.mirilia.model.jsonentity.ImageBatch;
import com.mirilia.model.jsonentity.MovieEnrollPage;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that either send a JSON command to the active domain and read the reply's
 * "Command" object, or parse such a reply. Public methods catch every exception, print it and
 * return the object built so far, so callers get partly filled results instead of errors.
 */
public class ContactWebService {
	public static final String DES = "des";
	public static final String EndId = "EndId";
	public static final String FriendList = "FriendList";
	public static final String Fid = "Fid";
	public static final String MY_STAR = "mystar";
	public static final String CompanyHomePage = "CompanyHomePage";
	public static final String STAR = "star";
	public static final String commentNum = "commentnum";
	public static final String praiseNum = "praisenum";
	public static final String FID = "fid";
	public static final String USERS = "users";
	public static final String length = "Len";
	public static final String startTime = "Stm";
	public static final String endTime = "Etm";
	public static final String action = "action";

	/**
	 * Copies the common user fields onto a feed, even though several setter names don't match. uid
	 * goes to type, uname to content, sex to state, innerid to viewCount and tm to timestamp.
	 * Absent keys leave the field untouched. A null feed or object is a no-op.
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
		if (ProtocolParser.hasValue(obj, "lat")) {
			// An empty lat or lng string is skipped. Any other non-numeric text makes parseDouble
			// throw NumberFormatException, which propagates to the caller.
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
		// Runs after "head", so "headpic" wins when both keys are present.
		if (ProtocolParser.hasValue(obj, "headpic")) {
			f.setTitle(obj.getString("headpic"));
		}
	}

	/**
	 * Returns an empty list when "data" is absent.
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
					// Must run before the filter check, because the filter keys on getType(),
					// which fillUserInfo fills from "uid".
					fillUserInfo(book, item);
					// With isFiltered set, an item is kept only when addOnce returns false for its
					// uid. Without it, addOnce is never called and every item is kept.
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
					// Same uid filter as parseBooks.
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
					// The top-level "innerid" is set first. fillUserInfo on "lastuser" overwrites
					// viewCount if that object also carries "innerid".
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
					// Entries without parsed music, including those lacking "lastuser", are
					// dropped. The uid filter is not applied here.
					if (feed.getMusicDetail() != null)
						music.add(feed);
				}
			}
		}
		return music;
	}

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
					// Same uid filter as parseBooks.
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
		ImageBatch batch = new ImageBatch();
		ArrayList<BookFeed> books = new ArrayList<BookFeed>();
		batch.setItems(books);
		try {
			JSONObject bookObj = result.getJSONObject("GETBOOKHISTORY");
			// result 0 gives kind 0 and an empty list. Otherwise kind is 1 and size comes from
			// "tm". If reading "tm" throws, the batch keeps its items and kind 1.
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
		FeedSummary fs = new FeedSummary();
		ArrayList<MovieFeed> feeds = new ArrayList<MovieFeed>();
		fs.setItems(feeds);
		try {
			JSONObject movieObj = result.getJSONObject("GETMOVIEHISTORY");
			// type works as a 0/1 success flag. count is read from "tm" only on success.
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
		FeedGroup albums = new FeedGroup();
		ArrayList<MusicFeed> list = new ArrayList<MusicFeed>();
		albums.setRecords(list);
		try {
			JSONObject albumsObj = result.getJSONObject("GETABLUMSINFO");
			// count here is a 0/1 success flag, not the number of albums. It is 1 even when every
			// entry was dropped.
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
		FeedGroup fg = new FeedGroup();
		ArrayList<MusicFeed> list = new ArrayList<MusicFeed>();
		fg.setRecords(list);
		try {
			JSONObject musicObj = result.getJSONObject("GETMUSICHISTORY");
			if (musicObj.getInt("result") == 0) {
				// count is a 0/1 success flag, as in getAlbums.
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

	public static MovieEnrollPage getMovieEnrollUsers(String sessionId,
			String userId, String movieId, int startPos) {
		MovieEnrollPage page = new MovieEnrollPage();
		List<MovieEnrollInfo> movieList = new ArrayList<MovieEnrollInfo>();
		try {

			// rspStr holds the request body that gets sent, not the response.
			String rspStr = JsonCommandBuilder.buildMovieEnrollUsers(sessionId, userId, movieId, startPos);
			LogHelper.logDebug("getMovieEnrollUsers", "jstr " + rspStr);
			JSONObject rs = HttpClient2.send(DomainCache.getActiveDomain()
					.getUrl().toString(), rspStr);
			JsonCommandBuilder.syncServerTime(rs);
			JSONObject jo = rs.getJSONObject("Command");
			JSONObject hasObj = jo.getJSONObject("HASFORMOVIE");
			// The HASFORMOVIE total is stored on the page and copied into every entry's maxCount.
			int hasCount = hasObj.getInt("result");
			page.setTotalCount(hasCount);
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
				// Entries are kept only if both the "users" map and "data" are non-empty.
				if (usersJson != null && usersJson.names() != null
						&& usersJson.names().length() > 0
						&& ProtocolParser.hasValue(hotMovieObj, "data")) {
					JSONArray jsonArray = hotMovieObj.getJSONArray("data");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						MovieEnrollInfo feed = parseMovieEnrollInfo(jsonArray
								.getJSONObject(i));
						feed.setMaxCount(hasCount);
						// The "users" map is keyed by the uid as a decimal string. Data rows with
						// no matching user are dropped.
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
				// "code" and "enrollnum" are required. If either is missing, the catch resets
				// pageSize to 0 while the enroll infos stay set.
				page.setEnrollInfos(infos);
				page.setPageSize(1);
				page.setTitle(hotMovieObj.getString("code"));
				page.setFlag(hotMovieObj.getInt("enrollnum"));

			}
		} catch (Exception e) {
			e.printStackTrace();
			// totalCount may already be set when this runs, so pageSize 0 alone marks the failure.
			page.setPageSize(0);
		}
		return page;
	}

	/**
	 * "uid" is read after "mid" and overrides it when both are present. A non-numeric lat or lng
	 * throws.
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

	public static void fillEnrollDetails(JSONObject obj, MovieEnrollInfo feed)
			throws Exception {
		if (ProtocolParser.hasValue(obj, "headpic"))
			feed.setHeadPic(obj.getString("headpic"));

		if (ProtocolParser.hasValue(obj, "sex"))
			feed.setGender(obj.getInt("sex"));

		if (ProtocolParser.hasValue(obj, "birthday")) {
			String date = obj.getString("birthday");
			// An empty birthday leaves birthDate unset instead of being parsed.
			if ((date != null) && (!"".equals(date)))
				feed.setBirthDate(DateUtils.parseDate(date));

		}
		if (ProtocolParser.hasValue(obj, "uname"))
			feed.setFinalName(obj.getString("uname"));

	}
	
	public static ContactBatchPage getAroundUser(String sessionId,
			int startPos, String lat, String lng, String filterType,
			int maxLevel, String filterValue) {
		ContactBatchPage feedsPage = new ContactBatchPage();
		// On any failure the empty page created above is returned.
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
			// The key here is "Result" with a capital R, unlike the other commands, and success is
			// exactly 1. Any other value yields an empty list.
			if (1 == result.getInt("Result")) {
				JSONArray terms = result.getJSONArray("FeedList");
				LogHelper.logInfo("getFollowedFeedAndCommentList","feedlist=" +terms.toString());
				feeds = FeedWebService.getFeedList(terms);
			}
			if (!ValidationUtils.isEmpty(feeds)) {
				// Each feed's fields are reused for the ad: feedId becomes expireTime, title
				// becomes linkUrl, likeCount becomes type, sourceName becomes adName, ratio
				// becomes rating and distance becomes price.
				for (int i = 0; i < feeds.size(); i++) {
					ADBase adBase = new ADBase();
					Feed feed = feeds.get(i);
					adBase.setExpireTime(feed.getFeedId());
					adBase.setLinkUrl(feed.getTitle());
					adBase.setType(feed.getLikeCount());
					if (!ValidationUtils.isEmpty(feed.getPictureUrls())) {
						// Only the first picture is used, converted to its big URL. A non-String
						// first element throws and ends the loop.
						adBase.setImageUrl(ImageDisplayUtils.getBigUrl((String) feed
								.getPictureUrls().get(0)));
					}
					adBase.setAdName(feed.getSourceName());
					adBase.setRating(feed.getRatio());
					adBase.setPrice(feed.getDistance());
					// 1 marks an advert, 2 marks goods
					if (!StringUtils.isEmpty(feed.getLocation())
							&& "adv".equals(feed.getLocation())) {
						// Any other location leaves position unset.
						adBase.setPosition(1);
					} else if (!StringUtils.isEmpty(feed.getLocation())
							&& "goods".equals(feed.getLocation())) {
						adBase.setPosition(2);
					}
					// Ads are added one by one, so an exception partway through returns the ads
					// collected before it.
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
			// On failure the response is returned with no header set.
			feedResponse.setHeader(feedsPage);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return feedResponse;
	}
	
}
