/*
 * Supplies a fixed, ready-made list of MallProductListFragment pages to a ViewPager, one page per
 * list entry, and logs each call.
 */
package com.mirilia.views.adapters.mall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.mirilia.views.fragments.flash.MallProductListFragment;

import java.util.List;

public class ProductListPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private String logTag = "ProductListFragmentAdapter";

    private List<com.mirilia.views.fragments.flash.MallProductListFragment> fragments;

    public ProductListPagerAdapter(FragmentManager fragmentManager, List<MallProductListFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(logTag, "getItem::" + position);
        // Returns the ready fragment at that index; the list needs an entry for every index below
        // getCount.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        Log.d(logTag, "getCount::");
        // A null or empty list gives zero pages.
        return (fragments != null && fragments.size() > 0) ? fragments.size() : 0;
    }

}
