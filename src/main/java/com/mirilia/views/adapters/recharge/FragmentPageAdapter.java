/*
 * Supplies a fragment pager with a caller-built list of RechargeCardFragment pages;
 * FragmentPagerAdapter asks for each page by index and keeps it attached through the given
 * FragmentManager.
 */
package com.mirilia.views.adapters.recharge;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mirilia.views.fragments.recharge.RechargeCardFragment;

import java.util.List;

public class FragmentPageAdapter extends FragmentPagerAdapter {

    private List<RechargeCardFragment> fragments;

    public FragmentPageAdapter(FragmentManager fragmentManager, List<RechargeCardFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own instance instead of creating one, so the page count and
        // contents follow whatever the shared list holds.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
