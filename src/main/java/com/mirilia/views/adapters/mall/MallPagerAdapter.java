/*
 * Serves a list of bill fragments to a ViewPager through FragmentPagerAdapter. It returns the
 * fragment at each index and uses the list size as the page count, so the list must not be null.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.mirilia.views.fragments.flash.PayLaterBillFragment;

import java.util.List;

public class MallPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

  private List<PayLaterBillFragment> fragments;
  private Context context;

  public MallPagerAdapter(FragmentManager fm, List<PayLaterBillFragment> fragments) {
    super(fm);
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int i) {
    return fragments.get(i);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }


}
