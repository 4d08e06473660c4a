/*
 * A row of page indicator icons. The caller sets pageSum, then calls updateIndicators with a
 * 0-based page index each time the page changes. The row shows the pages in groups of five: the
 * dots for the group that holds the current page, with the current one using focusedIcon. A left
 * image appears when earlier groups exist and a right image when later pages exist. Each call
 * rebuilds every child view from scratch.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.utils.log.LogHelper;

/**
 * 页面指示器，用一排ImageView显示当前页位置
 */
public class PageControlView extends LinearLayout {

    /**
     * 可容纳的最大的ImageView数
     */
    private int maxVisibleCount = 5;

    private int pageSum;
    private Context context;

    /**
     * 获得焦点的图标
     */
    private int focusedIcon = R.drawable.page_indicator_focused;
    /**
     * 普通状态图标
     */
    private int normalIcon = R.drawable.page_indicator;

    public PageControlView(Context context) {
        super(context);
        setContext(context);
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public int getPageSum() {
        return pageSum;
    }

    public void setPageSum(int pageSum) {
        this.pageSum = pageSum;
    }

    private void setContext(Context _context) {
        context = _context;
    }

    /**
     * 根据页面总数，和当前页面索引，更新多点对象
     */
    public void updateIndicators(int index) {

        // All children are cleared first, so a total of one page or fewer leaves the row empty.
        removeAllViews();

        // 偏移索引
        index = index + 1;
        // 页数总和
        int count = pageSum;

        LogHelper.logDebug("PageControlView", "pageSum is " + pageSum);

        if (count <= 1) {
            return;
        }

        // Groups of five are counted from a 1-based index. Example: index 7 becomes 8, which lies
        // in group 1, so pages 6 to 10 are drawn. Index 4 becomes 5, which divides evenly, so it
        // stays in group 0 (pages 1 to 5).
        int currentPage = (index % 5 == 0) ? index / 5 - 1 : index / 5;
        int lastPage = currentPage * 5;

        lastPage = lastPage < 0 ? 0 : lastPage;

        // Any page past the fifth lies in a later group, so an earlier group exists.
        if (index > 5) {
            // 绘制左点,提示可向左滑动
            ImageView leftShader = new ImageView(context);
            leftShader.setImageResource(R.drawable.zuo);
            addView(leftShader);
            LogHelper.logDebug("PageControlView", "addView1 ");
        }

        for (int j = 0; j < maxVisibleCount; j++) {
            // Stops at the last page. Example: with 7 pages and index 5, group 1 draws only pages
            // 6 and 7.
            if (lastPage + j + 1 > count) {
                break;
            }

            if (count < 2) {
                break;
            }

            ImageView descView = new ImageView(context);

            if ((lastPage + j + 1) == index) {
                descView.setImageResource(focusedIcon);
            } else {
                descView.setImageResource(normalIcon);
            }

            addView(descView);
            LogHelper.logDebug("PageControlView", "addView2 ");
        }

        // Example: with 12 pages in group 1 (pages 6 to 10), 12 is greater than 10, so the right
        // image is added.
        if (count > lastPage + maxVisibleCount) {
            // 绘制右点,提示可向右滑动
            ImageView rightShader = new ImageView(context);
            rightShader.setImageResource(R.drawable.you);
            addView(rightShader);
            LogHelper.logDebug("PageControlView", "addView3 ");
        }
    }

    public int getFocusedIcon() {
        return focusedIcon;
    }

    public void setFocusedIcon(int focusedIcon) {
        this.focusedIcon = focusedIcon;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(int normalIcon) {
        this.normalIcon = normalIcon;
    }
}
