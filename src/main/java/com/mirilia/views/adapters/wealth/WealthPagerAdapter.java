/*
 * Pages a ViewPager over groups of GetWealthHomeBean, with one page per group. Each page is an
 * inflated view holding a RecyclerView backed by WealthModel6Adapter, and titles come from
 * growthBeans at the same index. A group with no items shows a spinning loading image instead of
 * rows. getItemPosition answers POSITION_NONE for every page, so notifyDataSetChanged, refresh and
 * refreshAll all destroy and rebuild every page.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.GetWealthHomeBean;
import com.mirilia.model.wealth.GrowthtyesBean;

import java.util.List;

public class WealthPagerAdapter extends PagerAdapter {

    private static final String TAG = WealthPagerAdapter.class.getSimpleName();
    private List<GrowthtyesBean> growthBeans;
    /**
     * One item list per page; getCount is its size, and growthBeans needs at least as many entries
     * for getPageTitle.
     */
    private List<List<GetWealthHomeBean>> groupedBeans;
    private Context context;
    private int pageCount=0 ;
    private int refreshPosition = POSITION_UNCHANGED;
    private ViewPager viewPager;

    public WealthPagerAdapter(Context context, ViewPager viewPager,
                              List<List<GetWealthHomeBean>> groupedBeans, List<GrowthtyesBean> growthBeans) {
        this.context = context;
        this.groupedBeans = groupedBeans;
        this.growthBeans = growthBeans;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return groupedBeans.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return growthBeans.get(position).getTitle();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the page object.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and then added to the container below with explicit
        // LayoutParams.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_wealth_rc, null);
        ImageView loading = (ImageView) view.findViewById(R.id.iv_adapter_wealth_network_loading);
        view.setTag(position);
        RecyclerView rc_adapter_wealth = (RecyclerView) view.findViewById(R.id
                .rc_adapter_wealth);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rc_adapter_wealth.setLayoutManager(manager);
        // The row adapter holds the group's list object itself.
        WealthModel6Adapter adapter = new WealthModel6Adapter(groupedBeans.get(position));
        rc_adapter_wealth.setAdapter(adapter);
        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // An empty group starts the loading animation and shows the image; a non-empty one cancels
        // any animation and hides it.
        if (groupedBeans.get(position).size() == 0) {
            loading.startAnimation(AnimationUtils.loadAnimation(context, R.anim
                    .progress_dialog_anim));
            loading.setVisibility(View.VISIBLE);
        } else {
            if (loading.getAnimation() != null) {
                loading.getAnimation().cancel();
            }
            loading.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView loading = (ImageView) ((View) object).findViewById(R.id
                .iv_adapter_wealth_network_loading);
        // Cancels a running loading animation before the page view is removed from the container.
        if (loading != null && loading.getAnimation() != null) {
            loading.getAnimation().cancel();
        }
        container.removeView((View) object);
    }

    /**
     * 通知数据改变
     */
    @Override
    public void notifyDataSetChanged() {
        pageCount = getCount();
        super.notifyDataSetChanged();
    }


    //返回POSITION_NONE，notifyDataSetChanged()时重建所有页面
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Records the position and notifies, and because getItemPosition ignores it, every page is
     * rebuilt.
     */
    public void refresh(int position) {
        refreshPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every page, the same as refresh.
     */
    public void refreshAll() {
        refreshPosition = POSITION_NONE;
        notifyDataSetChanged();
    }
}
