/*
 * A horizontally scrolling tab bar that follows a ViewPager. The tabs live in one container: the
 * first child view, or a vertically centered LinearLayout created when there is none. Each layout
 * pass reads the pager's current page, scrolls to that tab, restyles the selected tab and tags
 * every tab with its index for clicks. Page-scroll callbacks store selectedPosition and
 * positionOffset, scroll the bar and redraw it. onDraw uses those two fields to slide the
 * indicator drawable between tabs. In detached mode the bar keeps no pager link, and the layout
 * pass and onDraw skip the scrolling, selection and indicator.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PagerSlidingTabStrip extends HorizontalScrollView implements View.OnClickListener {
    /**
     * 标签栏容器
     */
    private ViewGroup tabContainer;

    /**
     * 页面滑动监听回调
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * 与标签关联的ViewPager
     */
    private ViewPager viewPager;

    /**
     * 上一次滚动到的横向位置
     */
    private int lastScrollX = 0;
    private Context context;

    private boolean expandTabs;
    private boolean centerIndicator;
    /**
     * When true, the bar neither scrolls nor changes the selection during layout, draws no
     * indicator, and setViewPager does nothing.
     */
    private boolean detached;
    private int selectedPosition;
    /**
     * Fraction in [0,1) of the way from selectedPosition to the next tab, set by onPageScrolled
     * and used by onDraw.
     */
    private float positionOffset;
    /**
     * Read and changed only by moveIndicator, which moves it one step toward a target position.
     */
    private int indicatorPosition;

    private Drawable indicatorDrawable;
    /**
     * Scratch list rebuilt on each measure pass; distributeTabWidths removes entries from it.
     */
    private List<View> tabViews;
    private OnTabClickListener tabClickListener;

    /**
     * 指示位置是否已经计算过
     */
    private boolean indicatorInitialized;
    private OnTabCreatedListener tabCreatedListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setHorizontalScrollBarEnabled(false);
        removeAllViews();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
            if (typedArray != null) {
                expandTabs = typedArray.getBoolean(0, false);
                indicatorDrawable = typedArray.getDrawable(3);
                detached = typedArray.getBoolean(2, false);
                centerIndicator = typedArray.getBoolean(1, false);
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tab widths are reset to wrap content before measuring, so widths set by an earlier pass
        // don't count as the tabs' natural size.
        if (expandTabs && tabContainer != null) {
            int childSize = tabContainer.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View view = tabContainer.getChildAt(i);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(lp);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (expandTabs) {
            ViewGroup vgTabs = getTabContainer();

            //通过遍历的方式, 在为有效View的情况下,才执行宽度适配
            if (vgTabs != null && vgTabs.getChildCount() > 0) {
                if (tabViews == null) {
                    tabViews = new ArrayList<>();
                } else {
                    tabViews.clear();
                }

                for (int i = 0; i < vgTabs.getChildCount(); i++) {
                    tabViews.add(vgTabs.getChildAt(i));
                }

                // The space for tabs is the bar's measured width minus the container's horizontal
                // padding.
                distributeTabWidths(tabViews,
                        getMeasuredWidth() - vgTabs.getPaddingLeft() - vgTabs.getPaddingRight(),
                        widthMeasureSpec,
                        heightMeasureSpec);

                // Re-measure after size added to Views
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * 平均分配tab列表的宽度（考虑了外边距）
     *
     * @param widthMeasureSpec  宽度测量规格
     * @param heightMeasureSpec 高度测量规格
     */
    private void distributeTabWidths(List<View> tabViews, int measuredWidth, int widthMeasureSpec, int heightMeasureSpec) {
        // Caller must pass a non-empty list, because the first average divides by its size.
        int remainingTabsWidth = measuredWidth;
        // 移除受控边距
        for (View view : tabViews) {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                // Any tab whose margins are counted must carry LinearLayout.LayoutParams, or this
                // cast throws.
                ViewGroup.MarginLayoutParams lpDivider = (LinearLayout.LayoutParams) view.getLayoutParams();
                remainingTabsWidth = remainingTabsWidth - lpDivider.leftMargin - lpDivider.rightMargin;
            }
        }

        // 计算每个tab可分到的平均宽度，
        // 比平均宽度宽的tab不参与分配
        boolean isMeasured;
        int count = tabViews.size();
        int totalTabsWidth = remainingTabsWidth / count;
        // Tabs wider than the average keep their own width and leave the pool, and the average is
        // worked out again from what remains. Example: 300 px and tabs of 40, 50 and 200 give an
        // average of 100. The 200 tab is removed, so 100 px is left for 2 tabs, an average of 50.
        // No tab is wider than 50, so the loop ends.
        do {
            Iterator<View> iterator = tabViews.iterator();
            while (iterator.hasNext()) {
                View view = iterator.next();
                if (view.getMeasuredWidth() > totalTabsWidth) {
                    iterator.remove();
                    remainingTabsWidth -= view.getMeasuredWidth();
                    count--;
                }
            }

            // If every tab was removed, the loop stops and the last average is kept.
            if (count <= 0) {
                break;
            }

            totalTabsWidth = remainingTabsWidth / count;
            isMeasured = true;
            for (View view : tabViews) {
                if (view.getMeasuredWidth() > totalTabsWidth) {
                    isMeasured = false;
                }
            }
        }
        // 循环判定标签宽度是否小于能达到的最大宽度
        while (!isMeasured);

        // 如果tab的宽度小于平均宽度totalTabsWidth, 则测量和布局tab
        for (View view : tabViews) {
            // Only tabs narrower than the average are widened and measured again. In the example
            // above, the 40 tab becomes 50 and the 50 tab is left unchanged.
            if (view.getMeasuredWidth() < totalTabsWidth) {
                LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) view.getLayoutParams();
                lpTab.width = totalTabsWidth;
                view.setLayoutParams(lpTab);

                if (lpTab instanceof ViewGroup.MarginLayoutParams) {
                    measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
                } else {
                    measureChild(view, widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        ViewGroup vgTabs = getTabContainer();
        if (vgTabs != null) {
            // Every layout pass takes the selection from the pager's current item, or 0 without a
            // pager, overwriting whatever onPageScrolled stored.
            selectedPosition = viewPager != null ? viewPager.getCurrentItem() : 0;
            if (!detached) {
                scrollToTab(selectedPosition, 0);
                updateTabSelection(selectedPosition);
            }

            for (int i = 0; i < vgTabs.getChildCount(); i++) {
                View child = vgTabs.getChildAt(i);
                // 设置tag为当前项的位置
                child.setTag(i);
                child.setOnClickListener(this);
            }

        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (tabClickListener != null) {
            tabClickListener.onTabClick(v, index);
        }
        if (viewPager != null) {
            // Tab clicks jump the pager with a smooth scroll; the pager's page callbacks then
            // update the selection.
            viewPager.setCurrentItem(index, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (detached) {
            // 分离模式下不绘制指示器
            return;
        }

        ViewGroup vgTabs = getTabContainer();
        if (vgTabs == null || vgTabs.getChildCount() <= 0) {
            return;
        }

        if (indicatorDrawable == null) {
            return;
        }

        View currentView = vgTabs.getChildAt(selectedPosition);
        if (currentView != null) {
            float lineLeftPos = currentView.getLeft();
            float lineRightPos = currentView.getRight();

            if (positionOffset > 0f && selectedPosition < vgTabs.getChildCount() - 1) {
                View nextTab = vgTabs.getChildAt(selectedPosition + 1);
                if (nextTab != null) {
                    final float nextTabLeft = nextTab.getLeft();
                    final float nextTabRight = nextTab.getRight();
                    // Blends the selected tab's edges linearly toward the next tab's edges.
                    // Example: edges 0–100 and next tab 100–220 at offset 0.25 give 25–130.
                    lineLeftPos = (positionOffset * nextTabLeft + (1.0f - positionOffset) * lineLeftPos);
                    lineRightPos = (positionOffset * nextTabRight + (1.0f - positionOffset) * lineRightPos);
                }
            }
            if (centerIndicator) {
                // Centering uses the drawable's intrinsic width around the midpoint. Example:
                // edges 25–130 give a center of 77, so a 40 px drawable spans 57–97.
                int x = (int) (lineLeftPos + (lineRightPos - lineLeftPos) / 2);
                lineLeftPos = x - indicatorDrawable.getIntrinsicWidth() / 2;
                lineRightPos = x + indicatorDrawable.getIntrinsicWidth() / 2;
            }
            //绘制下划线
            indicatorDrawable.setBounds((int) lineLeftPos,
                    getHeight() - indicatorDrawable.getIntrinsicHeight(),
                    (int) lineRightPos, getHeight());
            indicatorDrawable.draw(canvas);
        }
    }

    /**
     * 获取标签容器，没有子控件时创建一个
     */
    private ViewGroup getTabContainer() {
        if (tabContainer == null) {
            // 是否有子控件
            if (getChildCount() > 0) {
                // The first child is taken as the tab container and kept from then on, even if
                // children change later.
                tabContainer = (ViewGroup) getChildAt(0);
                return tabContainer;
            } else {
                // 无子控件：即重置此scrollView
                removeAllViews();
                tabContainer = new LinearLayout(getContext());
                ((LinearLayout) tabContainer).setGravity(Gravity.CENTER_VERTICAL);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                addView(tabContainer, params);
            }
        }
        return tabContainer;
    }

    /**
     * 通知标签创建监听器刷新tab
     */
    public void notifyTabsChanged() {
        if (tabCreatedListener != null) {
            // Passes the container and the pager's current item, or 0 without a pager; nothing
            // happens without a listener.
            tabCreatedListener.onTabsCreated(getTabContainer(), viewPager != null ? viewPager.getCurrentItem() : 0);
        }
    }

    public View getTabAt(int index) {
        // Returns null when the container has not been fetched yet or the index is past the last
        // tab.
        if (tabContainer != null && tabContainer.getChildCount() > index) {
            return tabContainer.getChildAt(index);
        }
        return null;
    }

    /**
     * 重置 scrollView 滚动到指定标签
     */
    private void scrollToTab(int tabPosition, int positionOffset) {
        final ViewGroup vgTabs = getTabContainer();
        if (vgTabs == null || vgTabs.getChildCount() <= 0 || tabPosition >= vgTabs.getChildCount()) {
            return;
        }

        View tabView = vgTabs.getChildAt(tabPosition);
        if (tabView != null) {
            // The offset here is in pixels; it hides the field of the same name, which is a
            // fraction.
            int newScrollX = tabView.getLeft() + positionOffset - getLeftMargin(tabView);

            //为了显示的居中效果，向左侧滚动
            if (tabPosition > 0 || positionOffset > 0) {
                // Half the tab width is added back so the tab's midpoint sits at the center.
                newScrollX = newScrollX - getWidth() / 2 + tabView.getWidth() / 2;
            }

            // scrollTo is skipped when the target matches the last scroll.
            if (newScrollX != lastScrollX) {
                lastScrollX = newScrollX;
                scrollTo(newScrollX, 0);
            }
        }
    }

    /**
     * 获取左边距
     *
     * @param view 标签视图
     *
     * @return 左边距大小或0
     */
    private int getLeftMargin(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) lp).leftMargin;
        }

        return 0;
    }

    private int getRightMargin(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) lp).rightMargin;
        }

        return 0;
    }

    /**
     * 使指示位置向目标值靠近一步
     *
     * @return 更新后的位置
     */
    private int moveIndicator(int currentViewPagerPosition) {
        // Moves indicatorPosition one step toward the given position, or sets it equal when they
        // match. Every branch marks it initialized, and the value after the move is returned.
        if (indicatorPosition < currentViewPagerPosition) {
            if (indicatorInitialized) {
                return ++indicatorPosition;
            } else {
                indicatorInitialized = true;
                return ++indicatorPosition;
            }
        } else if (indicatorPosition > currentViewPagerPosition) {
            if (indicatorInitialized) {
                return --indicatorPosition;
            } else {
                indicatorInitialized = true;
                return --indicatorPosition;
            }
        } else {
            indicatorInitialized = true;
            return indicatorPosition = currentViewPagerPosition;
        }
    }

    /**
     * 更新当前的标签选中效果
     */
    private void updateTabSelection(int selectedPosition) {
        ViewGroup vgTabs = getTabContainer();

        // Positions outside the tab range leave every tab's state unchanged.
        if (selectedPosition > -1 && vgTabs != null && selectedPosition < vgTabs.getChildCount()) {
            final int tabCount = vgTabs.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                View child = vgTabs.getChildAt(i);
                final boolean isSelected = (i == selectedPosition);
                child.setSelected(isSelected);
                if (child instanceof TextView) {
                    // 修改TextView的字号和颜色
                    if (isSelected) {
                        ((TextView) child).setTextSize(21.0f);
                        ((TextView) child).setTextColor(context.getResources().getColor(kankan.wheel.R.color.black));
                    } else {
                        ((TextView) child).setTextSize(18.0f);
                        ((TextView) child).setTextColor(context.getResources().getColor(R.color.c_646464));
                    }
                }
            }
        }
    }

    /**
     * 设置{@link ViewPager}
     */
    public void setViewPager(ViewPager viewPager) {
        if (detached) {
            //分离的 ViewPager 不参与关联绑定
            return;
        }

        this.viewPager = viewPager;
        // The ViewPager's listener is replaced by this one, which forwards every callback to the
        // listener stored by setOnPageChangeListener.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * 选定页面时调用。 此页面已经完全显示。
             */
            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            /**ViewPager更新页面滚动位置
             * 在当前位置，完成页面滚动时调用
             * @param position 当前标签的位置。
             * @param positionOffset 当前页面的偏移百分比[0,1)
             * @param positionOffsetPixels 当前页第一个可视像素位置的值。
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                final ViewGroup vgTabs = getTabContainer();
                // The container is always returned, so only positions past the last tab are
                // ignored. The page listener still receives the callback.
                if (position < vgTabs.getChildCount()) {
                    View currentTab = vgTabs.getChildAt(position);
                    if (currentTab != null) {
                        selectedPosition = position;
                        PagerSlidingTabStrip.this.positionOffset = positionOffset;

                        // The scroll offset is the tab's full width plus both margins, scaled by
                        // the page fraction. Example: a 100 px tab with 5 px margins at 0.5 gives
                        // 55 px.
                        int offsetPixels = currentTab.getWidth() + getLeftMargin(currentTab);
                        offsetPixels = offsetPixels + getRightMargin(currentTab);
                        scrollToTab(position, (int) (offsetPixels * positionOffset));
                        invalidate();
                    }
                }

                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            /**
             * 滑动状态变化时回调
             *
             * @param state 滚动状态
             */
            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // A new layout pass sets the selection and click tags for the new pager.
        requestLayout();
    }

    /**
     * 设置分页滑动监听器
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setExpandTabs(boolean expand) {
        this.expandTabs = expand;
        requestLayout();
    }

    /**
     * 设置下划线形状
     */
    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        this.indicatorDrawable = indicatorDrawable;
        requestLayout();
    }

    public void setCenterIndicator(boolean centerIndicator) {
        this.centerIndicator = centerIndicator;
        invalidate();
    }

    public int getTabCount() {
        final ViewGroup vgTabs = getTabContainer();
        return vgTabs != null ? vgTabs.getChildCount() : 0;
    }

    public interface OnTabClickListener {
        void onTabClick(View view, int position);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setDetached(boolean detachedPager) {
        this.detached = detachedPager;
        if (detachedPager && viewPager != null) {
            // The pager's listener is switched to the caller's listener, so it no longer updates
            // this bar.
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager = null;
        }
        requestLayout();
    }

    public interface OnTabCreatedListener {
        void onTabsCreated(ViewGroup vgTabs, int currentTabPosition);
    }

    public void setOnTabCreatedListener(OnTabCreatedListener listener) {
        this.tabCreatedListener = listener;
        // The listener is called at once with the current container, so it must not be null.
        listener.onTabsCreated(getTabContainer(), viewPager != null ? viewPager.getCurrentItem() : 0);
    }
}
