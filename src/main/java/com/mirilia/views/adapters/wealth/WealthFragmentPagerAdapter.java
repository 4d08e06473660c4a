/*
 * Supplies the pages of a fragment-based ViewPager, one WealthHotFragment per GrowthtyesBean, with
 * page titles read from the same beans by index. The constructor builds the first set of fragments
 * and addFragments appends more. reloadFragments removes the old fragments from the
 * FragmentManager, refills the shared growthBeans list and rebuilds the fragment list. Every
 * fragment gets a key made of the outer position followed by its own index. notifyDataSetChanged
 * arms a countdown so that the next getItemPosition calls answer POSITION_NONE, which makes the
 * ViewPager drop its cached pages and ask getItem again. getItem and getPageTitle index the
 * fragment list and growthBeans with the same position, so the two are expected to line up.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.model.wealth.GetWealthHomeBean;
import com.mirilia.model.wealth.GrowthtyesBean;
import com.mirilia.utils.view.AdaptiveViewPager;
import com.mirilia.views.fragments.wealth.WealthHotFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WealthFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private Context context;
    private List<GrowthtyesBean> growthBeans;
    /**
     * One fragment per page, in page order; getItem and getCount read only this list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Number of upcoming getItemPosition calls that must still answer POSITION_NONE;
     * notifyDataSetChanged sets it to the page count.
     */
    private int pendingRemovals = 0;
    private AdaptiveViewPager viewPager;


    public WealthFragmentPagerAdapter(Context context, FragmentManager _fragmentManager, AdaptiveViewPager viewPager,
                                      List<GetWealthHomeBean> lists, List<GrowthtyesBean> growthBeans, String category, int
                                              position) {
        super(_fragmentManager);
        this.context = context;
        // Kept as the caller's list object, and reloadFragments clears and refills it, so the
        // caller sees those changes too.
        this.growthBeans = growthBeans;
        this.fragmentManager = _fragmentManager;
        this.viewPager = viewPager;
        // The key joins position and index with no separator, for example position 3 and index 0
        // give "30".
        for (int i = 0; i < growthBeans.size(); i++) {
            // A null lists picks the WealthHotFragment constructor without data; otherwise every
            // fragment receives the same lists.
            if (lists == null) {
                fragments.add(new WealthHotFragment(this.context, category, growthBeans.get(i)
                        .getTypes(), viewPager, "" + position + i));
            } else {
                fragments.add(new WealthHotFragment(this.context, lists, category,
                        growthBeans.get(i).getTypes(), viewPager, "" + position + i));
            }

        }
    }

    /**
     * Appends one fragment per given bean after the existing ones; the ViewPager picks them up
     * only after notifyDataSetChanged.
     */
    public void addFragments(Context context, AdaptiveViewPager viewPager,
                             List<GetWealthHomeBean> lists, List<GrowthtyesBean> growthBeans,
                             String name,int position) {
        // Local alias of the field, so the additions land in the adapter's own list.
        List<Fragment> fragments = this.fragments;
        for (int i = 0; i < growthBeans.size(); i++) {
            if (lists == null) {
                fragments.add(new WealthHotFragment(context, name, growthBeans.get(i).getTypes
                        (), viewPager, "" + position + i));
            } else {
                fragments.add(new WealthHotFragment(context, lists, name, growthBeans.get(i)
                        .getTypes(), viewPager, "" + position + i));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The id is the position, so FragmentPagerAdapter tags each fragment from the container id and
     * its index, and getFragmentName rebuilds that same tag.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return growthBeans.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * Snapshots the page count before notifying, so one getItemPosition call per current page
     * answers POSITION_NONE.
     */
    @Override
    public void notifyDataSetChanged() {
        pendingRemovals = getCount();
        super.notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(Object object) {
        // For example, with 3 pages the first three calls return POSITION_NONE and the count drops
        // to 0; later calls get the superclass answer.
        if (pendingRemovals > 0) {
            pendingRemovals--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }


    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // A page view belongs to a fragment when it is that fragment's root view.
        return ((Fragment) obj).getView() == v;
    }

    /**
     * 移除指定位置的fragment
     *
     * @param container viewPager容器
     * @param position  fragment的位置
     */
    private void removeFragmentWithPosition(ViewGroup container, int position) {
        String name = getFragmentName(container.getId(), position);//通过反射获得fragment在FragmentManager中的tag名称

        Fragment fragment = fragmentManager.findFragmentByTag(name);//通过Tag取出该fragment

        if (fragment != null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(fragment);
            trans.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * 通过反射获得fragment在FragmentManager中的tag名称
     *
     * @param viewId   container的id
     * @param position 要加载fragment所在container的位置
     * @return tag名称，失败时为空字符串
     */
    private String getFragmentName(int viewId, int position) {
        String tag = "";
        Class<?> clz = FragmentPagerAdapter.class;
        try {
            // Reaches FragmentPagerAdapter's private makeFragmentName(int, long) through
            // reflection, because that method builds the tag under which the superclass added each
            // fragment to the FragmentManager.
            Method makeFragmentName = clz.getDeclaredMethod("makeFragmentName", int.class, long
                    .class);
            makeFragmentName.setAccessible(true);
            tag = (String) makeFragmentName.invoke(this, viewId, position);

        } catch (Exception e) {
            // Any reflective failure is printed and yields the empty tag.
            e.printStackTrace();
            tag = "";
        }
        return tag;
    }

    /**
     * 将这个viewPager的fragment全部移除
     *
     */
    private void removeAllFragments(ViewGroup container) {
        // Walks positions from 0 and stops at the first position whose tag finds no fragment, so
        // fragments after that gap stay in the manager.
        for (int i = 0; i < growthBeans.size(); i++) {
            String name = getFragmentName(container.getId(), i);//通过反射获得fragment在FragmentManager中的tag名称
            Fragment fragment = fragmentManager.findFragmentByTag(name);//通过Tag取出该fragment
            if (fragment == null) {
                break;
            }
            // Each removal is its own transaction, committed without forcing pending transactions
            // to run.
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(fragment);
            trans.commit();
        }
    }

    /**
     * Replaces every page: removes the old fragments, copies the new beans into the shared
     * growthBeans list and builds fresh fragments keyed with pos. The caller still has to call
     * notifyDataSetChanged before the pager shows them.
     */
    public void reloadFragments(Context context, List<GetWealthHomeBean> lists,
                                List<GrowthtyesBean> growthBeans,
                                String name, AdaptiveViewPager viewPager, int pos) {
        if (fragments != null) {
            // The ViewPager is the container whose id the existing fragment tags were built from.
            removeAllFragments(viewPager);
            fragments.clear();
        }
        // Clearing and refilling keeps the same list object that getPageTitle reads, instead of
        // swapping in the caller's list.
        this.growthBeans.clear();
        this.growthBeans.addAll(growthBeans);
        for (int i = 0; i < growthBeans.size(); i++) {
            if (lists == null) {
                fragments.add(new WealthHotFragment(context, name, growthBeans.get(i).getTypes(), viewPager, "" + pos + i));
            } else {
                fragments.add(new WealthHotFragment(context, lists, name, growthBeans.get(i).getTypes(), viewPager, "" + pos + i));
            }
        }
    }
}
