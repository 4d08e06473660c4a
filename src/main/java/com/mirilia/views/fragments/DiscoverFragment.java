/*
 * Shows a discover screen with a swipeable pager of a hot-moments page and a nearby-people page.
 * Either onCreateView or setUserVisibleHint builds the pager: whichever call first sees both a
 * created view and a visible hint does the work, and pagerAdapter being non-null stops the pages
 * from being added twice. Page changes reported through the tab strip go to selectTab, which
 * stores the position in selectedTab; refreshTab and the title click listener read it back. A
 * permission check in CSConstants decides whether the tab strip or a single static nearby title is
 * shown.
 */
package com.mirilia.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.common.pager.CustomViewPager;
import com.mirilia.views.custom_views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two pages: hot moments at index 0 and nearby people at index 1. selectTab, refreshTab and
 * the title clicks all assume that order. The pager is built lazily, once the view exists and
 * the fragment is visible to the user.
 */
public class DiscoverFragment extends BaseFragment {

    private Activity activity;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private View rootView;
    private CustomViewPager viewPager;
    private TabAdapter pagerAdapter;
    /**
     * Mirrors the current pager position; it starts at 0, matching the pager's initial item.
     */
    private int selectedTab = 0;
    private NearbyPeopleFragment nearbyFragment;
    private HotMomentsFragment hotFragment;
    private ImageView arrowDownImg;
    private TextView nearbyTitle;
    private TextView feedsTitle;
    /**
     * Set true in onCreateView so that setUserVisibleHint builds the pager only once a root view
     * exists to find the pager in.
     */
    private boolean viewCreated;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Passes the flag straight to the hot page; does nothing until that page has been created.
     */
    public void setHotVisible(boolean isHide){
        if (hotFragment != null) {
            hotFragment.showEventIcon(isHide);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.discover_body_layout, null);

        nearbyTitle = (TextView) rootView.findViewById(R.id.tv_nearby_title);
        feedsTitle = (TextView) rootView.findViewById(R.id.tv_feeds_title);
        arrowDownImg = (ImageView) rootView.findViewById(R.id.arrow_down_img);
        arrowDownImg.setOnClickListener(tabClickListener);
        arrowDownImg.setVisibility(View.GONE);
        nearbyTitle.setOnClickListener(tabClickListener);
        feedsTitle.setOnClickListener(tabClickListener);
        // The page list is filled once, on the first visible view; a recreated view reuses it.
        if (pagerAdapter == null) {
            fragments.clear();
        }
        viewCreated = true;
        // An existing adapter means the pages were already built for an earlier view, so only a
        // new adapter is bound to this view and the same page fragments are reused.
        if (pagerAdapter != null) {
            setUpViewPager();
        } else if (getUserVisibleHint()) {
            hotFragment = new HotMomentsFragment();
            fragments.add(hotFragment);
            nearbyFragment = new NearbyPeopleFragment();
            fragments.add(nearbyFragment);
            setUpViewPager();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        LogHelper.logInfo("LazyLoad", "Discover setUserVisibleHint");
        // Build the pager lazily the first time the tab becomes visible
        if (getUserVisibleHint() && viewCreated) {
            // Without this check a hint that turns visible again would append a second pair of
            // pages to the shared list.
            if (pagerAdapter == null) {
                LogHelper.logInfo("LazyLoad", "Discover setUserVisibleHint setUpViewPager");
                hotFragment = new HotMomentsFragment();
                fragments.add(hotFragment);
                nearbyFragment = new NearbyPeopleFragment();
                fragments.add(nearbyFragment);
                setUpViewPager();
            }
        }
    }

    /**
     * Position 1 (nearby) shows the filter arrow; any other position hides it. Before onCreateView
     * the arrow is null, so only selectedTab is stored.
     */
    public void selectTab(int position) {
        this.selectedTab = position;
        if (arrowDownImg != null) {
            if (this.selectedTab == 1) {
                arrowDownImg.setVisibility(View.VISIBLE);
            } else if (arrowDownImg != null) {
                arrowDownImg.setVisibility(View.GONE);
            }
        }
    }

    private void setUpViewPager() {
        // A new adapter is created on the child fragment manager on each call, so the pages are
        // nested under this fragment.
        pagerAdapter = new TabAdapter(getChildFragmentManager());
        viewPager = (CustomViewPager) rootView.findViewById(R.id.main_viewpager);
        viewPager.setSwipeEnabled(true);
        viewPager.setAdapter(pagerAdapter);
        // Starts on the hot page without a scroll animation.
        viewPager.setCurrentItem(0,false);
        PagerSlidingTabStrip tab_4 = (PagerSlidingTabStrip) rootView.findViewById(R.id.slidingTabStrip_4);
        tab_4.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                switch (position) {
                }
            }
        });

        // With the nearby permission the strip is bound to the pager and the static title is
        // hidden; without it the strip is hidden and nearbyTitle shows the nearby label instead.
        if (CSConstants.getFunction_Permission(CSConstants.NEAYBY_PERMISSION)) {
            tab_4.setViewPager(viewPager);
            tab_4.setVisibility(View.VISIBLE);
            nearbyTitle.setVisibility(View.GONE);
        } else {
            tab_4.setVisibility(View.GONE);
            nearbyTitle.setVisibility(View.VISIBLE);
            nearbyTitle.setText(R.string.tab_nearby_title);
        }
    }

    /**
     * Scrolls the current page to the top; any selectedTab other than 1 is treated as the hot
     * page. The null checks cover calls made before the pager is built.
     */
    public void refreshTab(){
        if(selectedTab==1){
            if(nearbyFragment!=null)
                nearbyFragment.scrollToTop();
        }else{
            if(hotFragment!=null)
                hotFragment.scrollToTop();
        }
    }

    /**
     * Reads the outer fragments list directly, so its count and pages follow whatever has been
     * added to that list.
     */
    public class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is chosen by page type; a page of any other type gets a null title.
            String page_name = null;
            if (fragments.get(position) instanceof NearbyPeopleFragment)
                page_name = "nearby";
            else if (fragments.get(position) instanceof HotMomentsFragment)
                page_name = "hot";
            return page_name;
        }
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Title taps change the page without animation, and only when the page would actually
            // change; the arrow passes the tapped view on to the nearby page's filter.
            switch (v.getId()) {
                case R.id.tv_nearby_title:
                    // viewPager is null until the pager is built, so taps before then do nothing.
                    if (selectedTab != 1 && viewPager != null)
                        viewPager.setCurrentItem(1, false);
                    break;
                case R.id.tv_feeds_title:
                    if (selectedTab == 1 && viewPager != null)
                        viewPager.setCurrentItem(0, false);
                    break;
                case R.id.arrow_down_img:
                    if (nearbyFragment != null)
                        nearbyFragment.onFilterClicked(v);
                    break;
            }
        }
    };
}
