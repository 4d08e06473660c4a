/*
 * A ViewPager for the host fragment's banners. dispatchTouchEvent removes pending message 61 from
 * the host's bannerHandler when a finger goes down and posts it again 5000 ms after release. A
 * left swipe of more than 150 px on the last banner also triggers fetchBannerUsers(true) and a log
 * report. Every event then goes to ViewPager's normal dispatch.
 */
package com.mirilia.views.common.pager;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mirilia.application.AppApplication;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.fragments.NearbyPeopleFragment;

public class RecommendViewPager extends ViewPager {
    
    /**
     * May be null; then dispatch only records X positions and passes events on.
     */
    private NearbyPeopleFragment hostFragment;
    
    public NearbyPeopleFragment getHostFragment() {
        return hostFragment;
    }

    public void setHostFragment(NearbyPeopleFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    /**
     * Down and release X in pixels, compared on ACTION_UP to measure the horizontal swipe.
     */
    float downX;
    float upX;
    
    public RecommendViewPager(Context context) {
        super(context);
    }

    public RecommendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a default case, so every action goes straight to ViewPager.
        switch (ev.getAction()) {
        default:
            return super.onTouchEvent(ev);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;

        // Called for every action, including moves, so a scrolling parent cannot take over a
        // gesture that started inside the pager.
        getParent().requestDisallowInterceptTouchEvent(true);

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (null != hostFragment) {
                // Stops a pending message 61 from firing while the finger is on the pager.
                hostFragment.bannerHandler.removeMessages(61);
            }
            downX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
            upX = ev.getX();
            if (null != hostFragment) {

                // 向左滑动
                if (!ValidationUtils.isEmpty(hostFragment.headBannerList) 
                        && getCurrentItem() == hostFragment.headBannerList.size() - 1
                        && downX - upX > 150) {

                    // Fires when getCurrentItem() equals the last banner index and the finger moved left by
                    // more than 150 px: with 4 banners, getCurrentItem() == 3, down at 600 and up at 400 gives
                    // 200.
                    hostFragment.refreshRequested = false;
                    // refreshRequested is cleared before the fetch is started.
                    hostFragment.fetchBannerUsers(true);
                    
                    // The report uses action id 83 and the current user id. Start and end times
                    // come from two separate clock reads, and the total time is 0.
                    LogObj.LogDetail logDetail = new LogObj.LogDetail();
                    logDetail.setOther(AppApplication.getInstance(getContext()).getAddressBookDoc().getCurrentUserId());
                    logDetail.setStm(System.currentTimeMillis());
                    logDetail.setEtm(System.currentTimeMillis());
                    logDetail.setTtm(0L);
                    logDetail.setActid(83);
                    LogReporter.report(getContext(), logDetail);
                }
                // Every release, the left swipe past the last banner too, posts message 61 again
                // and reaches the pager below.
                Message msg = hostFragment.bannerHandler.obtainMessage();
                msg.what = 61;
                hostFragment.bannerHandler.sendMessageDelayed(msg, 5000);

            }
            break;
        }
        // Runs after the handler work for every action, so paging behaves as in a plain ViewPager.
        result = super.dispatchTouchEvent(ev);
        return result;
    }

}
