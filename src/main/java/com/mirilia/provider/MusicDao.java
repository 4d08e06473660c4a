/*
 * Keeps a local table of music entries for one user and maps BaiduMusicDetail objects to and from
 * its rows. getInstance builds one shared DAO over MusicDbHelper. insert writes a row, exists and
 * findStoreId look a row up by song id plus two other fields, getAll reads every row back, and
 * deleteByStoreId removes a row by its store_id. release gives up the helper through
 * MusicDbHelper.closeInstance and drops the DAO, so the next getInstance call builds both afresh.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.feed.BaiduMusicDetail;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;

public class MusicDao {
    private static final String logTag = "MusicDBService";
    /**
     * Shared DAO, set on the first getInstance call and cleared only by release.
     */
    public static MusicDao instance = null;
    private MusicDbHelper helper;

    /**
     * Blocks the caller, polling every 100 ms, until the database reports no lock held by any
     * other thread. An interrupt is only printed, and the wait goes on.
     */
    private MusicDao(long userId, Context context) {
        this.helper = MusicDbHelper.getInstance(userId, context);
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
     * Returns the existing DAO when there is one, so the userId and context of later calls are
     * ignored; switching users needs release first.
     */
    public static synchronized MusicDao getInstance(long userId, Context context) {
        MusicDao musicDao;
        synchronized (MusicDao.class) {
            if (instance == null) {
                instance = new MusicDao(userId, context);
            }
            musicDao = instance;
        }
        return musicDao;
    }

    /**
     * Matches on the same three values that insert writes: the song id, the lyric link stored in
     * song_name, and the small picture stored in singer.
     */
    public boolean exists(BaiduMusicDetail musicDetail) {
        return this.helper.queryExists("SELECT store_id  FROM music WHERE song_id  =? and song_name = ? and singer =?", new String[]{String.valueOf(musicDetail.getSongId()), String.valueOf(musicDetail.getLyricLink()), String.valueOf(musicDetail.getPicSmall())});
    }

    /**
     * Returns the store_id of the first matching row, or -1 when no row matches, using the same
     * three keys as exists.
     */
    public int findStoreId(BaiduMusicDetail musicDetail) {
        int index = -1;
        Cursor c = this.helper.readableDb.rawQuery("SELECT store_id  FROM music WHERE song_id  =? and song_name = ? and singer =?", new String[]{String.valueOf(musicDetail.getSongId()), String.valueOf(musicDetail.getLyricLink()), String.valueOf(musicDetail.getPicSmall())});
        if (c.moveToNext()) {
            index = c.getInt(c.getColumnIndex("store_id"));
        }
        c.close();
        return index;
    }

    public void deleteByStoreId(int StoreId) {
        this.helper.execSqlChecked("DELETE FROM music WHERE store_id=?", new Object[]{Integer.valueOf(StoreId)});
    }

    /**
     * Reads columns by name, so column order does not matter. song_type is read into the duration,
     * so a row written by insert comes back with a duration of 3.
     */
    public ArrayList<BaiduMusicDetail> getAll() {
        Cursor c = this.helper.readableDb.rawQuery("SELECT  * FROM music", null);
        ArrayList<BaiduMusicDetail> list = new ArrayList();
        while (c.moveToNext()) {
            BaiduMusicDetail detail = new BaiduMusicDetail();
            detail.setIndex(c.getInt(c.getColumnIndex("store_id")));
            detail.setSongId(c.getString(c.getColumnIndex("song_id")));
            detail.setSongLink(c.getString(c.getColumnIndex("song_link")));
            detail.setLyricLink(c.getString(c.getColumnIndex("song_name")));
            detail.setPicSmall(c.getString(c.getColumnIndex("singer")));
            detail.setPicBig(c.getString(c.getColumnIndex("small_pic_url")));
            detail.setPicPremium(c.getString(c.getColumnIndex("big_pic_url")));
            detail.setFileSize(c.getInt(c.getColumnIndex("song_time")));
            detail.setDuration(c.getInt(c.getColumnIndex("song_type")));
            detail.setLrcLink(c.getString(c.getColumnIndex("orig")));
            list.add(detail);
        }
        c.close();
        return list;
    }

    /**
     * A null detail is ignored. song_type is always written as 3, and store_id is not given, so
     * its value is left to the table.
     */
    public void insert(BaiduMusicDetail detail) {
        if (detail != null) {
            this.helper.execSql("INSERT INTO music(song_id,song_link,song_name,singer,small_pic_url,big_pic_url,song_time,song_type,orig) VALUES(?,?,?,?,?,?,?,?,?)", new Object[]{detail.getSongId(), detail.getSongLink(), detail.getLyricLink(), detail.getPicSmall(), detail.getPicBig(), detail.getPicPremium(), Integer.valueOf(detail.getFileSize()), Integer.valueOf(3), detail.getLrcLink()});
        }
    }

    /**
     * Hands the helper to MusicDbHelper.closeInstance and clears the DAO, so the next getInstance
     * builds a new one.
     */
    public static void release() {
        MusicDbHelper.closeInstance();
        if (instance != null) {
            instance = null;
        }
    }
}
