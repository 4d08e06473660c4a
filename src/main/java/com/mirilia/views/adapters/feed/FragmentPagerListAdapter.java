/*
 * Pages through a fragment list held by reference and lets fragments be inserted at run time.
 */
package com.mirilia.views.adapters.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragmentPagerListAdapter extends android.support.v4.app.FragmentPagerAdapter{
	//碎片数组
	private List<Fragment> fragments;
	public FragmentPagerListAdapter(FragmentManager fm) {
		super(fm);
	}
	public FragmentPagerListAdapter(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments=fragments;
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
	public long getItemId(int position) {
		// The id comes from the fragment object, not its position, so inserting before a page does
		// not make the pager treat it as a new page.
		return System.identityHashCode(fragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		// The current index lets notifyDataSetChanged move shifted pages; a fragment not in the
		// list gets POSITION_NONE.
		return index >= 0 ? index : POSITION_NONE;
	}
	public void addFragment(int position,Fragment fg){
		fragments.add(position,fg);
		notifyDataSetChanged();
	}
	public void addFragment(Fragment fg){
		fragments.add(fg);
		notifyDataSetChanged();
	}

}
