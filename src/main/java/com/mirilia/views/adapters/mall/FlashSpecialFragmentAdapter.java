/*
 * Serves a caller-supplied list of FlashSpecialFragment pages to a ViewPager through
 * FragmentPagerAdapter. The page count and page order both come straight from that list, so the
 * list must not be null.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mirilia.views.fragments.flash.FlashSpecialFragment;

import java.util.List;

public class FlashSpecialFragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<FlashSpecialFragment> fragments;
    private Context context;

    public FlashSpecialFragmentAdapter(android.support.v4.app.FragmentManager fm, List<FlashSpecialFragment> fragmentsList) {
        super(fm);
        fragments = fragmentsList;
    }

    @Override
    public Fragment getItem(int arg0) {
        // Positions map one-to-one onto list indices.
        return fragments.get(arg0);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
