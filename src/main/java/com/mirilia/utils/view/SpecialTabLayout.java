/*
 * Wraps a design-library TabLayout inflated from a layout resource and gives each tab a custom
 * view showing a start hour, a month/day date and a sale status taken from a FlashSpecialBean.
 * readAttributes loads colours, indicator size, text size and tab mode, and init must call it
 * before building the TabLayout. addTab and clearTabs keep titles and tabViews in step with the
 * TabLayout's tabs. On selection, an internal listener recolours the tab views and shows only the
 * chosen tab's indicator. After setupWithViewPager, a ViewPagerTabListener does the same.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.FlashSpecialBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SpecialTabLayout extends FrameLayout {
  private TabLayout tabLayout;
  private List<String> titles;
  private List<View> tabViews;

  private int indicatorColor;
  private int unselectedTextColor;
  private int selectedTextColor;

  private int indicatorWidth;
  private int indicatorHeight;

  private int tabMode;

  private int tabTextSize;

  public SpecialTabLayout(@NonNull Context context) {
    super(context);
    init(context, null);
  }

  public SpecialTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public SpecialTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @RequiresApi(api = 21)
  public SpecialTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpecialTabLayout);
    indicatorColor = a.getColor(0, context.getResources().getColor(R.color.colorAccent));
    unselectedTextColor = a.getColor(4, Color.parseColor("#B3ffffff"));
    selectedTextColor = a.getColor(3, context.getResources().getColor(R.color.colorAccent));
    indicatorWidth = a.getDimensionPixelSize(1, 0);
    indicatorHeight = a.getDimensionPixelSize(2, 0);
    // The 13 default is scaled by scaledDensity so it acts like 13sp, and it is stored in pixels
    // to match setTextSize with COMPLEX_UNIT_PX later.
    tabTextSize = a.getDimensionPixelSize(5, Math.round(13 * context.getResources().getDisplayMetrics().scaledDensity));
    tabMode = a.getInt(7, 2);
    a.recycle();
  }

  public void selectTab(int position) {
    // select() fires the registered OnTabSelectedListeners, which do the recolouring.
    tabLayout.getTabAt(position).select();
    invalidate();
  }

  private void init(Context context, AttributeSet attrs) {
    readAttributes(context, attrs);
    titles = new ArrayList<>();
    tabViews = new ArrayList<>();
    LayoutInflater mLayoutInflater = LayoutInflater.from(this.getContext());
    View contentView = mLayoutInflater.inflate(R.layout.enhance_tab_layout, this, true);
    tabLayout = (TabLayout) contentView.findViewById(R.id.enhance_tab_view);
    // TabLayout's MODE_FIXED is 1 and MODE_SCROLLABLE is 0, so every other value, including the
    // default 2, gives a scrollable strip.
    tabLayout.setTabMode(tabMode == 1 ? 1 : 0);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Recolours only the title and indicator; the loop stops at the first tab without a custom
        // view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
          TabLayout.Tab tabAt = tabLayout.getTabAt(i);
          View selectedViewLayout = tabAt.getCustomView();
          if (selectedViewLayout == null) break;
          TextView selectedTitleTv = (TextView) selectedViewLayout.findViewById(R.id.tv_tab_layout_title);
          View indicatorView = selectedViewLayout.findViewById(R.id.v_tab_layout_indicator);
          if (i == tab.getPosition()) {
            selectedTitleTv.setTextColor(selectedTextColor);
            indicatorView.setVisibility(View.VISIBLE);
          } else {
            selectedTitleTv.setTextColor(unselectedTextColor);
            indicatorView.setVisibility(View.INVISIBLE);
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

  public List<View> getTabViews() {
    return tabViews;
  }

  /**
   * 添加Tab选中时的监听器
   */
  public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
    tabLayout.addOnTabSelectedListener(listener);
  }

  public void setupWithViewPager(@Nullable ViewPager viewPager) {
    // The pager follows tab selection through this listener; this method adds no listener in the
    // other direction.
    tabLayout.addOnTabSelectedListener(new ViewPagerTabListener(viewPager, this));
  }

  public TabLayout getTabLayout() {
    return tabLayout;
  }

  /**
   * 添加Tab标签
   */
  public void addTab(String title, FlashSpecialBean dataBean) {
    // titles, tabViews and the TabLayout's tabs are appended together, so index i in tabViews is
    // tab position i.
    titles.add(title);
    View tabView = createTabView(this.getContext(), title, indicatorWidth, indicatorHeight, tabTextSize, dataBean);
    tabViews.add(tabView);
    tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
  }

  /**
   * 清除所有Tab
   */
  public void clearTabs() {
    // Clears the TabLayout and both lists together so their indexes stay aligned.
    tabLayout.removeAllTabs();
    tabViews.clear();
    titles.clear();
  }

  public int getTabCount() {
    return tabLayout.getTabCount();
  }

  public static View createTabView(Context context, String title, int width, int height, int textSize,FlashSpecialBean dataBean) {
    View view = LayoutInflater.from(context).inflate(R.layout.view_special_tab_layout_indicator, null);
    TextView titleTextView = (TextView) view.findViewById(R.id.tv_tab_layout_title);
    TextView tv_tab_date_tv = (TextView) view.findViewById(R.id.tv_tab_date_tv);
    Calendar calendar = Calendar.getInstance();
    // count_time is parsed as epoch seconds and converted to milliseconds; a non-numeric value
    // makes parseLong throw NumberFormatException.
    calendar.setTime(new Date(Long.parseLong(dataBean.getCount_time())*1000L));
    // MONTH is zero-based, hence the +1; the two ints are added before string concatenation
    // starts, so March 5 prints as 3/5.
    tv_tab_date_tv.setText(calendar.get(Calendar.MONTH)+1+"/"+calendar.get(Calendar.DAY_OF_MONTH));
    TextView tv_tab_label_tv = (TextView) view.findViewById(R.id.tv_tab_label_tv);
    // Status "4" shows Selling with the date hidden; any other value shows Coming Later with the
    // date.
    if(dataBean.getIs_member().equals("4")){
      tv_tab_date_tv.setVisibility(View.GONE);
      tv_tab_label_tv.setText("Selling");
    }else {
      tv_tab_label_tv.setText("Coming Later");
      tv_tab_date_tv.setVisibility(View.VISIBLE);
    }
    // The indicator keeps its layout size unless a positive width attribute was given; the height
    // is then set along with it.
    if (width > 0) {
      View indicator = view.findViewById(R.id.v_tab_layout_indicator);
      ViewGroup.LayoutParams indicatorLp = indicator.getLayoutParams();
      indicatorLp.width = width;
      indicatorLp.height = height;
      indicator.setLayoutParams(indicatorLp);
    }
    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    // The title view shows the bean's start hour.
    titleTextView.setText(dataBean.getStart_hour());
    return view;
  }

  public static class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {
    private final ViewPager viewPager;
    /**
     * Held weakly; once the layout has been collected, the listener only moves the pager.
     */
    private final WeakReference<SpecialTabLayout> layoutRef;

    public ViewPagerTabListener(ViewPager viewPager, SpecialTabLayout layout) {
      this.viewPager = viewPager;
      this.layoutRef = new WeakReference<>(layout);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
      if (viewPager != null) viewPager.setCurrentItem(tab.getPosition());
      SpecialTabLayout layout = layoutRef.get();
      if (layout != null) {
        List<View> tabViews = layout.getTabViews();
        // Unlike the internal listener, this one also recolours the date and label views. A null
        // entry ends the method early and leaves later tabs unchanged.
        if (tabViews == null || tabViews.size() == 0) return;
        for (int i = 0; i < tabViews.size(); i++) {
          View tabView = tabViews.get(i);
          if (tabView == null) return;
          TextView titleTextView = (TextView) tabView.findViewById(R.id.tv_tab_layout_title);
          TextView tabDateTv = (TextView) tabView.findViewById(R.id.tv_tab_date_tv);
          TextView tabLabelTv = (TextView) tabView.findViewById(R.id.tv_tab_label_tv);
          View indicatorView = tabView.findViewById(R.id.v_tab_layout_indicator);
          if (i == tab.getPosition()) {
            titleTextView.setTextColor(layout.selectedTextColor);
            tabDateTv.setTextColor(layout.selectedTextColor);
            tabLabelTv.setTextColor(layout.selectedTextColor);
            indicatorView.setVisibility(View.VISIBLE);
          } else {
            titleTextView.setTextColor(layout.unselectedTextColor);
            tabDateTv.setTextColor(layout.unselectedTextColor);
            tabLabelTv.setTextColor(layout.unselectedTextColor);
            indicatorView.setVisibility(View.INVISIBLE);
          }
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
