package com.mirilia.account;

import android.content.Context;
import android.os.Handler;

import com.mirilia.application.AppApplication;
import com.mirilia.model.MembershipBean;
import com.mirilia.provider.MemberDbService;
import com.mirilia.webservice.task.AddressBookDoc;

/**
 * The signed-in user's membership level and the member discount table (rate config) the server
 * sent last. The level is kept in memory and in the usermember table, so it is known again after a
 * restart; screens that show it set a Handler and get message 1 when it changed.
 */
public class UserLevelManager {

    private static UserLevelManager instance;

    private MembershipBean userLevel;
    private boolean levelLoaded;
    private MembershipBean.RateConfig memberConfig;
    private boolean queried;
    private Handler handler;

    private UserLevelManager() {
    }

    public static synchronized UserLevelManager getInstance() {
        if (instance == null) {
            instance = new UserLevelManager();
        }
        return instance;
    }

    /**
     * The level of the signed-in user; null when the user is no member.
     */
    public synchronized MembershipBean getUserLevel() {
        if (userLevel == null && !levelLoaded) {
            levelLoaded = true;
            Context context = AppApplication.getInstance();
            AddressBookDoc addressBook = AddressBookDoc.getInstance();
            if (context != null && addressBook != null) {
                userLevel = MemberDbService.getInstance(context).findMember(addressBook.getCurrentUid());
            }
        }
        return userLevel;
    }

    public synchronized void setUserLevel(MembershipBean userLevel) {
        this.userLevel = userLevel;
        levelLoaded = true;
    }

    /**
     * Stores the level for the signed-in user; null removes the stored one.
     */
    public void saveUserLevel(MembershipBean userLevel) {
        Context context = AppApplication.getInstance();
        if (context == null) {
            return;
        }
        if (userLevel != null) {
            MemberDbService.getInstance(context).saveMember(userLevel);
        } else {
            AddressBookDoc addressBook = AddressBookDoc.getInstance();
            if (addressBook != null) {
                MemberDbService.getInstance(context).deleteMember(addressBook.getCurrentUid());
            }
        }
    }

    public synchronized MembershipBean.RateConfig getMemberConfig() {
        return memberConfig;
    }

    public synchronized void setMemberConfig(MembershipBean.RateConfig memberConfig) {
        this.memberConfig = memberConfig;
    }

    /**
     * Whether the server said the membership offer is to be shown.
     */
    public void setQueried(boolean queried) {
        this.queried = queried;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
