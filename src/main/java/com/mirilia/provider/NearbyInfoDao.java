/*
 * Saves and restores a list of nearby-user pages for one user across two tables of
 * NearbyInfoDatabase. saveAll replaces both tables: each kept owner gets a profile row in
 * nearby_info_base and a tag row in nearby_info_default, both keyed by the owner's position in the
 * input list. loadAll rebuilds one FeedPageData per base row, then joins each tag row back to its
 * owner through that stored position. getInstance shares one DAO, and release closes the database
 * and clears the DAO.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.UserProfile;
import com.mirilia.model.feed.FeedPageData;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyInfoDao {
    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;
    private static final String logTag = "NearbyInfoDBService";
    /**
     * Shared DAO, non-null from the first getInstance call until release.
     */
    public static NearbyInfoDao instance = null;
    private NearbyInfoDatabase helper;

    /**
     * Blocks the caller, polling every 100 ms, until no other thread holds a database lock; an
     * interrupt is printed and the wait continues. Unlike the other DAOs, nothing is logged while
     * waiting.
     */
    private NearbyInfoDao(long userId, Context context) {
        this.helper = NearbyInfoDatabase.getInstance(userId, context);
        // Wait until the database is no longer locked.
        while (this.helper.getWritableDatabase().isDbLockedByOtherThreads()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the existing DAO when one is set, ignoring the new userId until release has run.
     */
    public static synchronized NearbyInfoDao getInstance(long userId, Context context) {
        NearbyInfoDao nearbyInfoDBService;
        synchronized (NearbyInfoDao.class) {
            if (instance == null) {
                instance = new NearbyInfoDao(userId, context);
            }
            nearbyInfoDBService = instance;
        }
        return nearbyInfoDBService;
    }

    /**
     * Clears both tables together, so no tag row outlives its base row.
     */
    public void deleteAll() {
        this.helper.execSqlChecked("DELETE FROM nearby_info_base", new Object[0]);
        this.helper.execSqlChecked("DELETE FROM nearby_info_default", new Object[0]);
    }

    public void saveAll(List<FeedPageData> datas) {
        // When the list is empty, the stored data is left untouched instead of being cleared, so
        // the last saved pages stay available.
        if (!ValidationUtils.isEmpty(datas)) {
            deleteAll();
            int savedCount = 0;
            for (int i = 0; i < datas.size(); i++) {
                UserProfile userProfile = datas.get(i).getOwner();
                if (userProfile != null) {
                    // Only owners whose remark text is "default" or "change_head" are saved; other
                    // owners, and pages with no owner, are skipped.
                    if ("default".equals(userProfile.getRemarkText()) || "change_head".equals(userProfile.getRemarkText())) {
                        savedCount++;
                        // info_index is the position i in the input list, not a running count, so
                        // gaps can appear: for pages 0, 1 and 2 where page 1 is skipped, the rows
                        // get indexes 0 and 2.
                        this.helper.execSql("INSERT INTO nearby_info_base(info_index, uid, name, headpic, birthday, tm, sex, action_type, lat, lng, distance, age, serverDistance , distancePamra , birthTime ,lookingforState ,showTime ,educationState ,dietaryState ,smokeState ,petState ,religionState ,nearbyType, description, affectionState, facebookinfo) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(i), Integer.valueOf(userProfile.getLevel()), userProfile.getEmailAddress(), userProfile.getSignatureText(), userProfile.getCityName(), Long.valueOf(userProfile.getUpdateTime()), Integer.valueOf(userProfile.getSortOrder()), userProfile.getRemarkText(), Double.valueOf(userProfile.getLatitude()), Double.valueOf(userProfile.getLongitude()), Double.valueOf(userProfile.getBalance()), Integer.valueOf(userProfile.getVisibility()), userProfile.getBirthday(), Double.valueOf(userProfile.getCity()), Long.valueOf(userProfile.getLastLoginTime()), Integer.valueOf(userProfile.getRemark()), userProfile.getEmail(), Integer.valueOf(userProfile.getFriendCount()), Integer.valueOf(userProfile.getFansCount()), Integer.valueOf(userProfile.getFollowCount()), Integer.valueOf(userProfile.getVipLevel()), Integer.valueOf(userProfile.getAge()), Integer.valueOf(userProfile.getIndex()), userProfile.getNickname(), Integer.valueOf(userProfile.getSignature()), ObjectUtils.serialize(userProfile.getFacebookInfo())});
                        UserProfile.Tag tag;
                        // A "default" owner stores its tag and a "change_head" owner stores its
                        // tag detail; both go into the same columns.
                        if ("default".equals(userProfile.getRemarkText())) {
                            tag = userProfile.getTag();
                        } else {
                            tag = userProfile.getTagDetail();
                        }
                        // The tag row reuses info_index i and stores the owner's index as
                        // nearbyType, which loadAll uses to choose between setTag and
                        // setTagDetail.
                        this.helper.execSql("INSERT INTO nearby_info_default(info_index,sign,lastfoots,school, job,schoolName,schoolBadge,jobName,nearbyType) VALUES(?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(i), tag.getTagDesc(), tag.getTagCode(), Integer.valueOf(tag.getUseCount()), Integer.valueOf(tag.getSortWeight()), tag.getTagName(), tag.getTagIcon(), tag.getTagColor(), Integer.valueOf(userProfile.getIndex())});
                    }
                }
            }
        }
    }

    /**
     * Builds pages in base-table row order, then attaches tag rows in a second pass, so a tag row
     * can only reach an owner that is already built.
     */
    public List<FeedPageData> loadAll() {
        List<FeedPageData> pageDatas = new ArrayList();
        Cursor cursor = this.helper.readableDb.rawQuery("SELECT  * FROM nearby_info_base", new String[0]);
        Cursor cursor1 = this.helper.readableDb.rawQuery("SELECT  * FROM nearby_info_default", new String[0]);
        while (cursor.moveToNext()) {
            FeedPageData pageData = new FeedPageData();
            pageDatas.add(pageData);
            UserProfile contact = new UserProfile();
            pageData.setOwner(contact);
            // The stored info_index is kept in the owner's status, which the second loop uses as
            // the join key.
            contact.setStatus(cursor.getInt(cursor.getColumnIndex("info_index")));
            contact.setLevel(cursor.getInt(cursor.getColumnIndex("uid")));
            contact.setEmailAddress(cursor.getString(cursor.getColumnIndex("name")));
            contact.setSignatureText(cursor.getString(cursor.getColumnIndex("headpic")));
            contact.setCityName(cursor.getString(cursor.getColumnIndex("birthday")));
            contact.setUpdateTime(cursor.getLong(cursor.getColumnIndex("tm")));
            contact.setSortOrder(cursor.getInt(cursor.getColumnIndex("sex")));
            contact.setRemark(cursor.getString(cursor.getColumnIndex("action_type")));
            contact.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
            contact.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
            contact.setBalance(cursor.getDouble(cursor.getColumnIndex("distance")));
            contact.setVisibility(cursor.getInt(cursor.getColumnIndex("age")));
            contact.setBirthday(cursor.getString(cursor.getColumnIndex("serverDistance")));
            contact.setCity(cursor.getDouble(cursor.getColumnIndex("distancePamra")));
            contact.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("birthTime")));
            contact.setSex(cursor.getInt(cursor.getColumnIndex("lookingforState")));
            contact.setEmail(cursor.getString(cursor.getColumnIndex("showTime")));
            contact.setFriendCount(cursor.getInt(cursor.getColumnIndex("educationState")));
            contact.setFansCount(cursor.getInt(cursor.getColumnIndex("dietaryState")));
            contact.setFollowCount(cursor.getInt(cursor.getColumnIndex("smokeState")));
            contact.setVipLevel(cursor.getInt(cursor.getColumnIndex("petState")));
            contact.setAge(cursor.getInt(cursor.getColumnIndex("religionState")));
            contact.setIndex(cursor.getInt(cursor.getColumnIndex("nearbyType")));
            contact.setAffectionState(cursor.getInt(cursor.getColumnIndex("affectionState")));
            contact.setNickname(cursor.getString(cursor.getColumnIndex("description")));
            FacebookInfo info = new FacebookInfo();
            // If deserializing the stored blob throws, the owner keeps the new empty FacebookInfo
            // instead.
            try {
                info = (FacebookInfo) ObjectUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("facebookinfo")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            contact.setFacebookInfo(info);
            // The page index is taken from nearbyType, which holds the owner's index as saved by
            // saveAll.
            pageData.setPageIndex(contact.getIndex());
        }
        while (cursor1.moveToNext()) {
            int type = cursor1.getInt(cursor1.getColumnIndex("nearbyType"));
            UserProfile.TagDetail tagDetail = new UserProfile.TagDetail();
            tagDetail.setInfoIndex(cursor1.getInt(cursor1.getColumnIndex("info_index")));
            tagDetail.setSign(cursor1.getString(cursor1.getColumnIndex("sign")));
            tagDetail.setLastFoots(cursor1.getString(cursor1.getColumnIndex("lastfoots")));
            tagDetail.setSchool(cursor1.getInt(cursor1.getColumnIndex("school")));
            tagDetail.setJob(cursor1.getInt(cursor1.getColumnIndex("job")));
            tagDetail.setSchoolName(cursor1.getString(cursor1.getColumnIndex("schoolName")));
            tagDetail.setSchoolBadge(cursor1.getString(cursor1.getColumnIndex("schoolBadge")));
            tagDetail.setJobName(cursor1.getString(cursor1.getColumnIndex("jobName")));
            // Linear search for the first owner with the same info_index. A tag row with no
            // matching owner is dropped, and when indexes repeat only the first matching owner
            // gets the row.
            int size = pageDatas.size();
            for (int i = 0; i < size; i++) {
                if (pageDatas.get(i).getOwner().getStatus() == tagDetail.getInfoIndex()) {
                    // nearbyType 0 sets the tag and any other value sets the tag detail. For
                    // example, a row with info_index 2 and nearbyType 0 becomes the tag of the
                    // owner whose base row has info_index 2.
                    if (type == 0) {
                        pageDatas.get(i).getOwner().setTag((UserProfile.Tag) tagDetail);
                        break;
                    } else {
                        pageDatas.get(i).getOwner().setTagDetail(tagDetail);
                        break;
                    }
                }
            }
        }
        cursor.close();
        cursor1.close();
        return pageDatas;
    }

    /**
     * Releases the shared database, then clears the DAO so the next getInstance opens both again.
     */
    public static void release() {
        NearbyInfoDatabase.releaseInstance();
        if (instance != null) {
            instance = null;
        }
    }
}
