/*
 * Backs a view pager where each page is a three-column grid of recharge offers, built from one
 * inner list of RechargeBean and titled from the parallel titles list. Each page gets its own
 * RechargeMobileAdapter, and the page index is passed in as that adapter's displayMode. The page
 * view itself is the key object the pager tracks. After notifyDataSetChanged, getItemPosition
 * reports every existing page as gone, so the pager rebuilds all of them from the current lists.
 */
package com.mirilia.views.adapters.recharge;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.model.recharge.RechargeBean;

import java.util.List;

public class RechargePagerAdapter extends PagerAdapter {
    private static final String TAG = RechargePagerAdapter.class.getSimpleName();
    private List<List<RechargeBean>> pages;
    /**
     * Read by index in getPageTitle, so it needs at least as many entries as pages.
     */
    private List<String> titles;
    private Context context;
    private ViewPager viewPager;
    private int currentPosition = -1;

    public RechargePagerAdapter(Context context, List<List<RechargeBean>> pages, List<String> titles) {
        this.context = context;
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the inflated page view as its key, so identity comparison is
        // enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; its size comes from the LayoutParams given to addView below.
        View layout = LayoutInflater.from(context).inflate(R.layout.pager_adapter_recharge_rc, null);
        layout.setTag(position);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.rc_pager_adapter_recharge);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // The page index doubles as the display mode, so pages 0 to 2 each get their own title and
        // price format, and later pages get no text set.
        RechargeMobileAdapter rechargeMobileAdapter = new RechargeMobileAdapter(pages.get(position), position);
        recyclerView.setAdapter(rechargeMobileAdapter);
        container.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The counter is set before super, because super makes the pager call getItemPosition once
        // for each page it holds.
        pendingRemovals = this.getCount();
        super.notifyDataSetChanged();
    }

    // Pages still to be reported as removed so that they are re-created after a data change
    private int pendingRemovals = 0;

    @Override
    public int getItemPosition(Object object) {
        int itemPosition;
        // With 3 pages, the first 3 calls after a data change return POSITION_NONE, so the pager
        // destroys and re-instantiates those pages; later calls fall back to the default answer.
        if (pendingRemovals > 0) {
            pendingRemovals--;
            itemPosition = POSITION_NONE;
        } else {
            itemPosition = super.getItemPosition(object);
        }
        return itemPosition;
    }

}
