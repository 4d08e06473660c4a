/*
 * Builds one ViewPager page per FlashSpecialBean; each page is a vertical RecyclerView that lists
 * that bean's goods through a FlashSpecialAdapter. Pages are plain Views: instantiateItem inflates
 * them and adds them to the container, and destroyItem stops any loading animation and removes
 * them. getItemPosition always answers POSITION_NONE, so every notifyDataSetChanged makes the
 * pager drop and rebuild all live pages. This includes the calls made by setSelectedIndex and
 * clearSelection.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.FlashSpecialBean;

import java.util.List;

public class FlashSpecialPagerAdapter extends PagerAdapter {

    private static final String TAG = FlashSpecialPagerAdapter .class.getSimpleName();

    private ViewPager viewPager;

    private List<FlashSpecialBean> flashSpecials;

    private int cachedCount = 0;
    private int selectedIndex = -1;
    private Context context;

    public FlashSpecialPagerAdapter(Context context, ViewPager viewPager, List<FlashSpecialBean> flashSpecials) {
        this.context = context;
        this.flashSpecials = flashSpecials;
        this.viewPager = viewPager;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Title for tab strips bound to the pager; position must be within flashSpecials.
        return flashSpecials.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return flashSpecials.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View mainView = LayoutInflater.from(context).inflate(R.layout.adapter_special_rc, container, false);
        final ImageView moreLoadingView = (ImageView) mainView.findViewById(R.id.iv_adapter_wealth_network_loading);
        // Tags the page with its position, which can be read later through getTag.
        mainView.setTag(position);

        RecyclerView rc = (RecyclerView) mainView.findViewById(R.id.rc_adapter_special);

        rc.setLayoutManager(new LinearLayoutManager(context));

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
            }
        };


        // The page's list is rebuilt from the bean each time, passing its goods and its is_member
        // value into a new FlashSpecialAdapter.
        FlashSpecialAdapter specialAdapter = new FlashSpecialAdapter(flashSpecials.get(position).getGoods(), flashSpecials.get(position).getIs_member());
        rc.setAdapter(specialAdapter);
        container.addView(mainView);

        return mainView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ImageView moreLoadingView = (ImageView) ((View) object).findViewById(R.id.iv_adapter_wealth_network_loading);
        // Only a running animation is cancelled; pages without the loading view or without an
        // animation are removed directly.
        if (moreLoadingView != null && moreLoadingView.getAnimation() != null) {
            moreLoadingView.getAnimation().cancel();
        }
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public void notifyDataSetChanged() {

        // Records the count before the base class notifies the pager.
        cachedCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        //重写此方法，可以在每次调用notifyDataSetChanged方法通知界面刷新的时候重新创建item.
        // 1、原理：当每次通知刷新view的时候,会调用getItemPosition返回一个POSITION_UNCHANGED的标志,此时就不会再去重新创建view了,而当返回一个POSITION_NONE的时候，则会去创建一个location为该position的view。
        return POSITION_NONE;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Storing the index triggers a full refresh, which rebuilds every page.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Stores the value -2 and refreshes the same way setSelectedIndex does.
        selectedIndex = -2;
        notifyDataSetChanged();
    }
}
