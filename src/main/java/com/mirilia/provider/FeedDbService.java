/*
 * Stores and reads feeds in the per-user feed table that FeedDbHelper creates, through one shared
 * service built by getInstance. saveFeed writes a Feed's getters by position into the table's
 * columns, with isReply 0 for the feed itself and 1 for its source feed. parseFeed maps a row back
 * by column index in the same order, and getFeeds selects isReply 0 rows by fromtype and then
 * attaches each one's source row. The update methods rewrite counts in place, keyed by feedid and
 * uid, and releaseInstance closes the helper as well as dropping the service.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedComment;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态数据库服务业务实现类
 */
public class FeedDbService {


    // fromtype 列的取值
    public static final int FROM_TYPE_0 = 0;
    public static final int FROM_TYPE_1 = 1;
    /**
     * When onlyself is true, deleteFeedsByFromType and getFeeds add this value as a second
     * fromtype match.
     */
    public static final int FROM_TYPE_2 = 2;
    private static final String TAG = "FeedDBService";
    private FeedDbHelper dbHelper;
    /**
     * Public and shared; getInstance fills it once, so the uid passed on later calls is ignored
     * until releaseInstance clears it.
     */
    public static FeedDbService instance = null;

    /**
     * 初始化，等待数据库解锁
     *
     * @param uid     当前用户id
     * @param context 上下文
     */
    private FeedDbService(long uid, Context context) {
        dbHelper = FeedDbHelper.getInstance(uid, context);
        // Waits in 100 ms steps while another thread holds the database lock, with no timeout;
        // since this runs inside the synchronized getInstance, other callers of getInstance block
        // as well.
        while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
            LogHelper.logError("free", "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps waiting and the thread's interrupt
                // flag stays cleared.
                e.printStackTrace();
            }
            LogHelper.logError("free", "messageDBHelper.getReadableDatabase().isOpen()" + dbHelper.getReadableDatabase().isOpen());
        }
    }

    /**
     * 获得单例服务
     *
     * @param uid     当前用户id
     * @param context 上下文
     * @return 获得单例服务
     */
    public synchronized static FeedDbService getInstance(long uid, Context context) {
        if (instance == null) {
            instance = new FeedDbService(uid, context);
        }
        return instance;
    }

    /**
     * 删除表中所有动态
     */
    public void deleteAllFeeds() {
        dbHelper.execSqlChecked("DELETE FROM feed", new Object[]{ });
    }

    /**
     * 删除单条动态
     *
     * @param feedid 单条动态id
     */
    public void deleteFeed(long feedid) {
        String sql = "DELETE FROM feed WHERE feedid=?";
        dbHelper.execSqlChecked(sql, new Object[]{ feedid });
    }

    /**
     * 按fromtype删除数据库中相应的动态
     *
     * @param fromtype 动态类型
     * @param onlyself 是否同时删除fromtype为2的动态
     */
    public void deleteFeedsByFromType(int fromtype, boolean onlyself) {
        String sql;
        if (onlyself) {
            sql = "DELETE FROM feed WHERE (fromtype =? OR fromtype=?)";
            dbHelper.execSqlChecked(sql, new Object[]{ fromtype, FROM_TYPE_2 });

        } else {
            sql = "DELETE FROM feed WHERE fromtype=?";
            dbHelper.execSqlChecked(sql, new Object[]{ fromtype });
        }
    }

    /**
     * 按fromtype查询数据库中相应的动态，并附上各自的源动态
     *
     * @param fromtype 动态类型
     * @param onlyself 是否同时查询fromtype为2的动态
     * @return 查询到的动态 List<Feed>
     */
    public List<Feed> getFeeds(int fromtype, boolean onlyself) {
        String sql;
        Cursor cursor;
        // Example: fromtype 1 with onlyself true matches rows whose fromtype is 1 or 2; with
        // false, only 1. Rows with isReply 1 are stored source feeds and are never returned at the
        // top level.
        if (onlyself) {
            sql = "SELECT  * FROM feed WHERE isReply = 0 AND (fromtype =? OR fromtype=?)";
            cursor = dbHelper.readableDb.rawQuery(sql, new String[]{ String.valueOf(fromtype), String.valueOf(FROM_TYPE_2) });

        } else {
            sql = "SELECT  * FROM feed WHERE isReply = 0 AND fromtype =  ?";
            cursor = dbHelper.readableDb.rawQuery(sql, new String[]{ String.valueOf(fromtype) });
        }

        List<Feed> feeds = new ArrayList<Feed>();
        while (cursor.moveToNext()) {
            Feed record = parseFeed(cursor);
            feeds.add(record);
        }
        cursor.close();

        // 源动态
        for (Feed feed : feeds) {
            // A positive end time marks a feed that has a source; it was stored in the replyFeedId
            // column and is used here as the feedid of the isReply 1 row. Each such feed costs one
            // extra query.
            if (feed.getEndTime() > 0) {
                String sql1 = "SELECT  * FROM feed where isReply = 1 AND feedid = ? ";
                Cursor cursor1 = dbHelper.readableDb
                        .rawQuery(sql1, new String[]{ "" + feed.getEndTime() });

                // If several source rows share that feedid the first is used; if none exists the
                // feed is returned without a source.
                if (cursor1.moveToFirst()) {
                    Feed processingBean = parseFeed(cursor1);
                    feed.setSourceFeed(processingBean);
                }
                cursor1.close();
            }
        }
        return feeds;
    }

    /**
     * @param cursor 单行游标
     * @return 解析出的动态
     */
    public Feed parseFeed(Cursor cursor) {
        // Indexes follow the table's column order from FEED_COLUMNS, which SELECT * returns, and
        // match the order in which saveFeed binds values. For example, index 7 is replyFeedId,
        // written from getEndTime. Index 19, isReply, is not read.
        Feed feed = new Feed();
        feed.setFeedId(cursor.getLong(0));
        feed.setSourceType(cursor.getInt(1));
        feed.setSourceName(cursor.getString(2));
        feed.setRatio(cursor.getFloat(3));
        feed.setDistance(cursor.getFloat(4));
        feed.setShareUrl(cursor.getString(5));
        feed.setStartTime(cursor.getLong(6));
        feed.setEndTime(cursor.getLong(7));
        feed.setSortOrder(cursor.getInt(8));
        feed.setTag(cursor.getString(9));
        feed.setPriority(cursor.getInt(10));
        feed.setPosition(cursor.getInt(11));
        feed.setCityId(cursor.getInt(12));
        feed.setStatusCode(cursor.getInt(13));
        feed.setVideoUrl(cursor.getString(14));
        feed.setVideoUrl(cursor.getString(14));
        // The picture list is built from the same column 14 value that became the video URL; when
        // that column is null the list is left unset.
        String pic = feed.getVideoUrl();
        if (pic != null) {
            //分割多张地址
            feed.setPictureList(AppUtils.getCommaArray(pic));
        }

        feed.setVoiceUrl(cursor.getString(15));
        feed.setPublishTime(cursor.getLong(16));
        feed.setPinned(cursor.getInt(17) == 1);
        feed.setSourceId(cursor.getString(18));
        // The favorite flag is not stored; it is derived from the end time read at index 7, true
        // whenever that value is above 0.
        if (feed.getEndTime() > 0) {
            feed.setFavorite(true);
        } else {
            feed.setFavorite(false);
        }
        feed.setExtraInfo(cursor.getString(20));
        feed.setVisibility(cursor.getInt(21));
        feed.setFeedType(cursor.getInt(22));
        feed.setLocation(cursor.getString(23));
        feed.setAddress(cursor.getString(24));
        feed.setNickname(cursor.getString(25));
        feed.setViewCount(cursor.getInt(26));
        //序列化的评论信息
        feed.setLastComment((FeedComment) ObjectUtils.deserialize(cursor.getBlob(27)));

        feed.setPraiseCount(cursor.getInt(28));
        feed.setCoverUrl(cursor.getString(29));
        feed.setImageUrl(cursor.getString(30));
        // The remaining lines only log the deserialized comment list; they do not change the
        // returned feed.
        LogHelper.logDebug("getOneFeed", "getOneFeed");
        if (feed.getLastComment() != null) {
            LogHelper.logDebug("getOneFeed", "null != record.getFeedComment() ");
            List<Comment> list = feed.getLastComment().getCommentList();
            if (!ValidationUtils.isEmpty(list)) {
                for (Comment comment : list) {
                    LogHelper.logDebug("getOneFeed", "comment " + comment);
                }
            }
        }
        return feed;
    }

    /**
     * 保存动态，有源动态时一并保存
     *
     * @param record 动态
     */
    public void saveFeed(Feed record) {
        if (record == null) {
            return;
        }

        // Values bind by position to the 31 listed columns, so for example getSourceType goes to
        // uid and getPosition to commentNum, and isReply receives the literal 0. Nothing is
        // deleted first, so saving the same feedid twice leaves two rows.
        dbHelper.execSql("INSERT INTO feed(feedid,uid,message,latitude,longitude,dateLine,changeTime, replyFeedId,"
                + "friend,at,replyNum,commentNum,mood,isFollowed,original_pic,headPicUrl,lastFeedId,isDel,passfeedid,"
                + "isReply,location,toUid,expressionId,type,firstName,lastName,praisenum,feed_comment,fromtype,"
                + "address,district)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                record.getFeedId(), record.getSourceType(), record.getSourceName(), Double.valueOf(record.getRatio()),
                Double.valueOf(record.getDistance()), record.getShareUrl(),
                record.getStartTime(), record.getEndTime(), record.getSortOrder(), record.getTag(), record.getPriority(), record.getPosition(),
                record.getCityId(), record.getStatusCode(),
                record.getVideoUrl(),
                record.getVoiceUrl(), record.getPublishTime(), record.isPinned(), record.getSourceId(), 0, record.getExtraInfo(),
                record.getVisibility(),
                record.getFeedType(),
                record.getLocation(),
                record.getAddress(),
                record.getNickname(),
                record.getViewCount(),
                ObjectUtils.serialize(record.getLastComment()),// 评论信息序列化
                record.getPraiseCount(),
                record.getCoverUrl(), record.getImageUrl()
        });
        // 源动态
        if (record.getEndTime() > 0 && record.getSourceFeed() != null) {
            // The source row is written only when the end time is positive, the same test getFeeds
            // uses. getFeeds later finds it by matching its feedid to the outer feed's end time,
            // and its isReply value of 1 keeps it out of the top-level results.
            Feed feed = record.getSourceFeed();

            dbHelper.execSql("INSERT INTO feed(feedid,uid,message,latitude,longitude,dateLine,changeTime, replyFeedId,"
                    + "friend,at,replyNum,commentNum,mood,isFollowed,original_pic,headPicUrl,lastFeedId,isDel,passfeedid,"
                    + "isReply,location,toUid,expressionId,type,firstName,lastName,praisenum,feed_comment,fromtype,"
                    + "address,district)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                    feed.getFeedId(), feed.getSourceType(), feed.getSourceName(), Double.valueOf(feed.getRatio()),
                    Double.valueOf(feed.getDistance()), feed.getShareUrl(),
                    feed.getStartTime(), feed.getEndTime(), feed.getSortOrder(), feed.getTag(), record.getPriority(), // 取外层动态的值
                    feed.getPosition(), feed.getCityId(), feed.getStatusCode(),
                    feed.getVideoUrl(),
                    feed.getVoiceUrl(), feed.getPublishTime(), feed.isPinned(), feed.getSourceId(), 1, feed.getExtraInfo(),
                    feed.getVisibility(),
                    feed.getFeedType(),
                    feed.getLocation(),
                    feed.getAddress(),
                    feed.getNickname(),
                    feed.getViewCount(),
                    ObjectUtils.serialize(feed.getLastComment()),// 评论信息序列化
                    record.getPraiseCount(), // 以下三项取外层动态的值
                    record.getCoverUrl(), record.getImageUrl()
            });
        }
    }

    /**
     * 根据feedid和uid更新动态的expressionId、点赞数、评论数及序列化的评论信息
     * @param feedBean 动态
     */
    public void updateFeedComment(Feed feedBean) {
        if (feedBean == null) {
            return;
        }

        // The feed must carry a last comment, because its lists are read without a null check.
        // Lists that ValidationUtils reports empty count as 0; for example, 3 praises and 2
        // comments give praisenum 3 and commentNum 2.
        FeedComment feedComment = feedBean.getLastComment();
        int praiseNum = 0;
        if (!ValidationUtils.isEmpty(feedComment.getPraiseList())) {
            praiseNum = feedComment.getPraiseList().size();
        }
        int commentNum = 0;
        if (!ValidationUtils.isEmpty(feedComment.getCommentList())) {
            commentNum = feedComment.getCommentList().size();
        }

        String sql = "UPDATE feed SET " +

                "expressionId=?," +

                "praisenum = ?, " + // 点赞数
                "commentNum =? ," + // 评论数
                "feed_comment = ? " + // 序列化对象

                "WHERE feedid=? AND uid =?";

        // uid is matched against getSourceType and expressionId takes getFeedType, because those
        // are the values saveFeed stored in those columns.
        dbHelper.execSql(sql, new Object[]{
                feedBean.getFeedType(),
                praiseNum,
                commentNum,
                ObjectUtils.serialize(feedComment),
                feedBean.getFeedId(), feedBean.getSourceType()
        });
    }

    /**
     * 根据feedid和uid更新动态的expressionId、点赞数和评论数
     *
     * @param record 动态
     */
    public void updateFeedCounts(Feed record) {
        if (record == null) {
            return;
        }
        // The counts come from getViewCount and getPosition, the same getters saveFeed writes to
        // praisenum and commentNum, so a later parseFeed reads them back into those fields. If no
        // row matches the feedid and uid, nothing changes and nothing is inserted.
        String sql = "UPDATE feed SET expressionId=?, praisenum = ?, "
                + "commentNum =?  WHERE feedid=? AND uid =?";

        dbHelper.execSql(sql, new Object[]{
                record.getFeedType(), record.getViewCount(), record.getPosition(), record.getFeedId(), record.getSourceType()
        });
    }

    /**
     * 释放单例，并关闭数据库
     */

    public static void releaseInstance() {
        // The helper is closed first, so a later getInstance builds both a new helper and a new
        // service for the uid given at that time.
        FeedDbHelper.releaseInstance();
        if (instance != null) {
            instance = null;
        }
    }
}
