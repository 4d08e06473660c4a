/*
 * Supplies a ViewPager with a single page, a GuideZeroFragment built from the guide_zero layout,
 * and hands each fragment the LoadingListener held by this adapter. The listener can be swapped
 * with setListener, but only fragments created by later getItem calls receive the new one.
 */
package com.mirilia.views.adapters.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.app.Fragment;
import android.app.FragmentManager;

import com.mirilia.activity.R;
import com.mirilia.views.fragments.GuideZeroFragment;

public class GuideFragmentPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

	/**
	 * getCount() reports this many pages.
	 */
	private static final int PAGE_COUNT = 1;

	/**
	 * Read only by isFirstRun, which uses it to open the "mirilia_login" preferences.
	 */
	private Context context;

	private GuideZeroFragment.LoadingListener listener;

	public GuideZeroFragment.LoadingListener getListener() {
		return listener;
	}

	public void setListener(GuideZeroFragment.LoadingListener listener) {
		this.listener = listener;
	}

	public GuideFragmentPagerAdapter(Context context, FragmentManager fm, GuideZeroFragment.LoadingListener listener) {
		super(fm);
		this.context = context;
		this.listener = listener;
		GuideZeroFragment.newInstance(R.layout.guide_zero).setListener(this.listener);
	}
	/**
	 * Returns the stored "isFirst" flag, or true when the flag has never been written.
	 */
	private boolean isFirstRun() {
		SharedPreferences pref = context.getSharedPreferences("mirilia_login", Context.MODE_PRIVATE);
		return pref.getBoolean("isFirst", true);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		GuideZeroFragment fragment = GuideZeroFragment.newInstance(R.layout.guide_zero);
		fragment.setListener(listener);
		return fragment;
	}
}
