/*
 * Caches nearby feeds for one user in the nearby_feed table of NearbyFeedDatabase. insert flattens
 * a Feed into 30 bound values and serializes its last comment and contact to blobs. readFeed
 * rebuilds a Feed from a cursor row by column position, and getAllFeeds and getFeeds both run a
 * full-table select through it. The DAO and its database are shared singletons: getInstance
 * creates both on first use, and release closes the database and clears the DAO so the next call
 * reopens them.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedComment;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyFeedDao {
    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;
    private static final String logTag = "NearbyFeedDBService";
    /**
     * Shared DAO, non-null from the first getInstance call until release.
     */
    public static NearbyFeedDao instance = null;
    private NearbyFeedDatabase helper;

    /**
     * Blocks the caller, polling every 100 ms, until no other thread holds a
     * database lock. An interrupt does not end the wait.
     */
    private NearbyFeedDao(long userId, Context context) {
        this.helper = NearbyFeedDatabase.getInstance(userId, context);
        // Wait until the database is no longer locked.
        while (this.helper.getWritableDatabase().isDbLockedByOtherThreads()) {
            LogHelper.logError("free", "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After the first call the stored instance is returned as is, so a different userId has no
     * effect until release has run.
     */
    public static synchronized NearbyFeedDao getInstance(long userId, Context context) {
        NearbyFeedDao nearbyFeedDBService;
        synchronized (NearbyFeedDao.class) {
            if (instance == null) {
                instance = new NearbyFeedDao(userId, context);
            }
            nearbyFeedDBService = instance;
        }
        return nearbyFeedDBService;
    }

    /**
     * Empties the cache table but leaves the table itself in place.
     */
    public void deleteAll() {
        this.helper.execSqlChecked("DELETE FROM nearby_feed", new Object[0]);
    }

    /**
     * Removes every row whose feedid equals feedId; when no row matches, the table is unchanged.
     */
    public void deleteByFeedId(long feedId) {
        this.helper.execSqlChecked("DELETE FROM nearby_feed WHERE feedid=?", new Object[]{Long.valueOf(feedId)});
    }

    public List<Feed> getAllFeeds() {
        Cursor c = this.helper.readableDb.rawQuery("SELECT  * FROM nearby_feed", null);
        List<Feed> list = new ArrayList();
        while (c.moveToNext()) {
            list.add(readFeed(c));
        }
        c.close();
        return list;
    }

    // Columns are read by position in table order.
    public Feed readFeed(Cursor c) {
        // Each index here matches the position of the value bound by insert, so index 0 is feedid
        // and index 29 is contact. Adding or moving a column means changing both methods and the
        // table definition together.
        Feed feed = new Feed();
        feed.setFeedId(c.getLong(0));
        feed.setSourceType(c.getInt(1));
        feed.setSourceName(c.getString(2));
        feed.setRatio(c.getFloat(3));
        feed.setDistance(c.getFloat(4));
        feed.setShareUrl(c.getString(5));
        feed.setStartTime(c.getLong(6));
        feed.setEndTime(c.getLong(7));
        feed.setSortOrder(c.getInt(8));
        feed.setTag(c.getString(9));
        feed.setPriority(c.getInt(10));
        feed.setPosition(c.getInt(11));
        feed.setCityId(c.getInt(12));
        feed.setStatusCode(c.getInt(13));
        feed.setVideoUrl(c.getString(14));
        // The same string is also passed to AppUtils.getCommaArray to fill the picture list; a
        // null value leaves the list unset.
        String pictures = feed.getVideoUrl();
        if (pictures != null) {
            feed.setPictureList(AppUtils.getCommaArray(pictures));
        }
        feed.setVoiceUrl(c.getString(15));
        feed.setPublishTime(c.getLong(16));
        // Only a stored 1 counts as pinned; any other value reads as false.
        boolean pinned = false;
        if (c.getInt(17) == 1) {
            pinned = true;
        }
        feed.setPinned(pinned);
        feed.setSourceId(c.getString(18));
        // insert always writes a constant 0 at index 19, so rows saved through insert read back as
        // not favorite.
        if (c.getLong(19) > 0) {
            feed.setFavorite(true);
        } else {
            feed.setFavorite(false);
        }
        feed.setExtraInfo(c.getString(20));
        feed.setVisibility(c.getInt(21));
        feed.setFeedType(c.getInt(22));
        feed.setLocation(c.getString(23));
        feed.setAddress(c.getString(24));
        feed.setNickname(c.getString(25));
        feed.setViewCount(c.getInt(26));
        // The last-comment blob is deserialized as it stands, while the contact blob below is
        // deserialized only when it holds at least one byte.
        feed.setLastComment((FeedComment) ObjectUtils.deserialize(c.getBlob(27)));
        feed.setPraiseCount(c.getInt(28));
        byte[] contactBlob = c.getBlob(29);
        if (!(contactBlob == null || contactBlob.length == 0)) {
            feed.setContact((Contact) ObjectUtils.deserialize(contactBlob));
        }
        return feed;
    }

    /**
     * A null feed is ignored. The value order must stay in step with readFeed's indices: slot 19
     * (isReply) is always 0, and the pinned flag is bound as a Boolean.
     */
    public void insert(Feed feed) {
        if (feed != null) {
            this.helper.execSql("INSERT INTO nearby_feed(feedid,uid,message,latitude,longitude,dateLine,changeTime, replyFeedId,friend,at,replyNum,commentNum,mood,isFollowed,original_pic,headPicUrl,lastFeedId,isDel,passfeedid,isReply,location,toUid,expressionId,type,firstName,lastName,praisenum,feed_comment,fromtype,contact) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Long.valueOf(feed.getFeedId()), Integer.valueOf(feed.getSourceType()), feed.getSourceName(), Double.valueOf(feed.getRatio()), Double.valueOf(feed.getDistance()), feed.getShareUrl(), Long.valueOf(feed.getStartTime()), Long.valueOf(feed.getEndTime()), Integer.valueOf(feed.getSortOrder()), feed.getTag(), Integer.valueOf(feed.getPriority()), Integer.valueOf(feed.getPosition()), Integer.valueOf(feed.getCityId()), Integer.valueOf(feed.getStatusCode()), feed.getVideoUrl(), feed.getVoiceUrl(), Long.valueOf(feed.getPublishTime()), Boolean.valueOf(feed.isPinned()), feed.getSourceId(), Integer.valueOf(0), feed.getExtraInfo(), Integer.valueOf(feed.getVisibility()), Integer.valueOf(feed.getFeedType()), feed.getLocation(), feed.getAddress(), feed.getNickname(), Integer.valueOf(feed.getViewCount()), ObjectUtils.serialize(feed.getLastComment()), Integer.valueOf(feed.getPraiseCount()), ObjectUtils.serialize(feed.getContact())});
        }
    }

    /**
     * Returns the same rows as getAllFeeds; the only difference is an empty selection-argument
     * array instead of null.
     */
    public List<Feed> getFeeds() {
        Cursor cursor = this.helper.readableDb.rawQuery("SELECT  * FROM nearby_feed", new String[0]);
        List<Feed> feedList = new ArrayList();
        while (cursor.moveToNext()) {
            feedList.add(readFeed(cursor));
        }
        cursor.close();
        return feedList;
    }

    /**
     * Releases the shared database first and then clears the DAO, so the next getInstance reopens
     * the file under the userId it is given.
     */
    public static void release() {
        NearbyFeedDatabase.releaseInstance();
        if (instance != null) {
            instance = null;
        }
    }
}
