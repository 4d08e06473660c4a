/*
 * Releases the held database-service singletons by calling each service's static reset or release
 * method in turn. The calls do not depend on one another, so another service is covered by adding
 * one line.
 */
package com.mirilia.utils;

import com.mirilia.provider.AdvDbService;
import com.mirilia.provider.BlockContactDbService;
import com.mirilia.provider.BookDbService;
import com.mirilia.provider.CommentDbService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.FeedDbService;
import com.mirilia.provider.FeedSyncApiDbService;
import com.mirilia.provider.FeedTextDbService;
import com.mirilia.provider.MemberDbService;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.provider.MessageDbService;
import com.mirilia.provider.MusicDao;
import com.mirilia.provider.NearbyFeedDao;
import com.mirilia.provider.NearbyInfoDao;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.provider.SendFeedTimeDBService;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.provider.UnSendFeedDBService;
import com.mirilia.provider.VisitDBService;

/**
 * At sign-out: drops every database service opened for the user who leaves, so the next user's
 * services open that user's own databases. The stored data is kept (each user's tables are in
 * files of their own).
 */
public class DataResetUtils {

    private DataResetUtils() {
        // Throwing stops even reflection from making an instance, since the class exists only for
        // its static method.
        throw new AssertionError();
    }

    /**
     * The calls follow class-name order. The method names differ from service to service
     * (resetInstance, releaseInstance, reset, release), so each one must be called by its own
     * name.
     */
    public static void clearAllTables() {
        AdvDbService.resetInstance();
        BlockContactDbService.resetInstance();
        BookDbService.resetInstance();
        CommentDbService.resetInstance();
        ContactDbService.resetInstance();
        FeedDbService.releaseInstance();
        FeedSyncApiDbService.releaseInstance();
        FeedTextDbService.releaseInstance();
        MemberDbService.reset();
        MessageConfigDao.releaseInstance();
        MessageDbService.resetInstance();
        MusicDao.release();
        NearbyFeedDao.release();
        NearbyInfoDao.release();
        NoticeDao.releaseInstance();
        RecommendDbService.releaseInstance();
        SendFeedTimeDBService.releaseInstance();
        ServicePushTimesTampDBService.releaseInstance();
        StrangerFeedDBService.release();
        UnSendFeedDBService.release();
        VisitDBService.release();
    }
}
