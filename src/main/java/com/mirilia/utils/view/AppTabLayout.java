/*
 * Wraps a support-library TabLayout, inflated from a layout into this FrameLayout, and gives every
 * tab a custom view that holds a title TextView and an indicator View. Styling attributes are read
 * once at construction and used both when tab views are built and when a tab is selected. On
 * selection, the selected tab's title and indicator take the selected colors, and the other tabs
 * get the unselected text color with their indicators hidden. addTab and clearTabs keep the title
 * list, the custom-view list and the TabLayout's tabs in step. setupWithViewPager adds a listener
 * that moves a ViewPager to the selected tab and reapplies the same styling.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirilia.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 增强型TabLayout
 */
public class AppTabLayout extends FrameLayout {

    /**
     * Inner TabLayout found in the inflated layout; every public method delegates to it, so it
     * must be set by init before any other call.
     */
    private TabLayout tabLayout;
    /**
     * Custom views in the same order as the TabLayout's tabs, so index i here is tab position i;
     * ViewPagerTabListener walks this list to recolor.
     */
    private List<View> tabViews;
    private List<String> titles;

    /**
     * Styling read once by readAttributes; later changes to the XML have no effect on tabs already
     * created.
     */
    private int indicatorColor;
    private int unselectedTextColor;
    private int selectedTextColor;
    private int tabIndicatorWidth;
    private int tabIndicatorHeight;
    private int tabTextSize;
    private int tabMode;


    public AppTabLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public AppTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public AppTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AppTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * read the xml attributes if we specified them, otherwise provide with default
     *
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Reads styleable entries by raw index 0 to 6, so the order of attributes in the
        // AppTabLayout declare-styleable must match these indices.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppTabLayout);
        indicatorColor = typedArray.getColor(0, context.getResources().getColor(R.color.colorAccent));
        unselectedTextColor = typedArray.getColor(4, Color.parseColor("#666666"));
        selectedTextColor = typedArray.getColor(3, context.getResources().getColor(R.color.colorAccent));
        tabIndicatorWidth = typedArray.getDimensionPixelSize(1, 0);
        tabIndicatorHeight = typedArray.getDimensionPixelSize(2, 0);
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // getDimension returns pixels, and dividing by scaledDensity turns it back into sp for
        // TextView.setTextSize; for example, the default 13 * 3.0 = 39 px at scaledDensity 3
        // rounds back to 13.
        tabTextSize = Math.round(typedArray.getDimension(5, 13 * scaledDensity) / scaledDensity);
        // Default 2 is neither 0 nor 1; init maps every value except 1 to TabLayout mode 0
        // (scrollable), so only 1 gives fixed tabs.
        tabMode = typedArray.getInt(6, 2);
        typedArray.recycle();
    }

    /**
     * An index outside 0..getTabCount()-1 makes getTabAt return null, and select() then throws
     * NullPointerException.
     */
    public void selectTab(int tabIndex) {
        tabLayout.getTabAt(tabIndex).select();
        invalidate();
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        titles = new ArrayList<>();
        tabViews = new ArrayList<>();
        // Inflating with attachToRoot true adds the layout under this FrameLayout and returns
        // this, so findViewById searches inside it.
        tabLayout = (TabLayout) LayoutInflater.from(getContext()).inflate(R.layout.enhance_tab_layout, this, true).findViewById(R.id.enhance_tab_view);
        //setup mode
        tabLayout.setTabMode(tabMode == 1 ? 1 : 0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recolors every tab on each selection rather than only the old and new ones, so
                // exactly one indicator stays visible.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                    View customView = tabAt.getCustomView();
                    // Stops at the first tab without a custom view, so tabs after it keep their
                    // previous colors.
                    if (customView == null) {
                        break;
                    }
                    TextView titleTv = (TextView) customView.findViewById(R.id.tv_tab_layout_title);
                    View indicatorV = customView.findViewById(R.id.v_tab_layout_indicator);

                    if (i == tab.getPosition()) {
                        titleTv.setTextColor(selectedTextColor);
                        indicatorV.setBackgroundColor(indicatorColor);
                        indicatorV.setVisibility(View.VISIBLE);
                    } else {
                        titleTv.setTextColor(unselectedTextColor);
                        // INVISIBLE rather than GONE keeps the indicator's space, so tab heights
                        // do not change when the selection moves.
                        indicatorV.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns the live list, so callers that modify it change what ViewPagerTabListener iterates.
     */
    public List<View> getTabViews() {
        return tabViews;
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener onTabSelectedListener) {
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Links one way only: selecting a tab moves the pager, and nothing here listens for the
     * pager's page changes. A null pager is allowed and only skips the page move.
     */
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        tabLayout.addOnTabSelectedListener(new ViewPagerTabListener(viewPager, this));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Title, custom view and tab are appended together so all three lists share the same index.
     */
    public void addTab(String titleName) {
        titles.add(titleName);
        View customView = createTabView(getContext(), titleName, tabIndicatorWidth, tabIndicatorHeight, tabTextSize);
        tabViews.add(customView);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customView));
    }

    /**
     * Clears all three lists together; clearing only some of them would make tab positions point
     * at the wrong views.
     */
    public void clearTabs() {
        tabLayout.removeAllTabs();
        tabViews.clear();
        titles.clear();
    }

    public int getTabCount() {
        return tabLayout.getTabCount();
    }

    /**
     * Static so callers can build a tab view with the same layout outside this class; textSize is
     * taken in sp by setTextSize.
     */
    public static View createTabView(Context context, String title, int width, int height, int textSize) {
        View customView = LayoutInflater.from(context).inflate(R.layout.view_tab_layout_indicator, null);
        TextView titleTv = (TextView) customView.findViewById(R.id.tv_tab_layout_title);
        // The indicator size is applied only when width > 0, so a height passed with width 0 (the
        // attribute default) is ignored and the layout's own size is kept.
        if (width > 0) {
            View indicatorV = customView.findViewById(R.id.v_tab_layout_indicator);
            ViewGroup.LayoutParams layoutParams = indicatorV.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            indicatorV.setLayoutParams(layoutParams);
        }
        titleTv.setTextSize(textSize);
        titleTv.setText(title);
        return customView;
    }


    public static class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager viewPager;
        /**
         * The layout is held weakly, so once it has been collected the listener still moves the
         * pager and then returns without styling.
         */
        private final WeakReference<AppTabLayout> enhanceTabLayoutRef;

        public ViewPagerTabListener(ViewPager viewPager, AppTabLayout enhanceTabLayout) {
            this.viewPager = viewPager;
            enhanceTabLayoutRef = new WeakReference<>(enhanceTabLayout);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The page is moved before the layout reference is checked, so paging still works
            // after the layout is gone.
            if (viewPager != null) viewPager.setCurrentItem(tab.getPosition());
            AppTabLayout enhanceTabLayout = enhanceTabLayoutRef.get();
            if (enhanceTabLayout == null) return;
            List<View> tabViews = enhanceTabLayout.getTabViews();
            if (tabViews == null || tabViews.size() == 0) {
                return;
            }
            for (int i = 0; i < tabViews.size(); i++) {
                View customView = tabViews.get(i);
                if (customView == null) {
                    break;
                }
                TextView titleTv = (TextView) customView.findViewById(R.id.tv_tab_layout_title);
                View indicatorV = customView.findViewById(R.id.v_tab_layout_indicator);

                if (i == tab.getPosition()) {
                    // Reads the outer class's private color fields directly, which a nested class
                    // may do; the styling matches the listener added in init.
                    titleTv.setTextColor(enhanceTabLayout.selectedTextColor);
                    indicatorV.setBackgroundColor(enhanceTabLayout.indicatorColor);
                    indicatorV.setVisibility(View.VISIBLE);
                } else {
                    titleTv.setTextColor(enhanceTabLayout.unselectedTextColor);
                    indicatorV.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

    }
}
