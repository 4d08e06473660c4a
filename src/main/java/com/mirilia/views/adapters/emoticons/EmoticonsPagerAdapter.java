/*
 * Builds the pages of a swipeable emoticon panel, with normal emoticon pages first and big
 * emoticon pages after them. Each page is a grid backed by its own cell adapter, and all grids
 * share one click listener. The lists are supplied through setters and must be set before the
 * pager asks for its count; a null list adds no pages. Each page copies its slice from the full
 * list.
 */
package com.mirilia.views.adapters.emoticons;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.mirilia.activity.R;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsPagerAdapter extends PagerAdapter {
    private Activity activity;
    private BaseEmoticonsAdapter.OnEmoticonClickListener listener;

    private List<Integer> emoticons ;
    private int initialPage;
    private List<Integer> bigEmoticons;

    /**
     * Normal pages hold 27 emoticons plus a delete cell appended in instantiateItem, so their
     * grids show 28 cells.
     */
    public final static int EMOTICONS_PER_PAGE = 27;
    public final static int BIG_EMOTICONS_PER_PAGE = 8;

    public EmoticonsPagerAdapter(Activity activity, int initialPage, BaseEmoticonsAdapter.OnEmoticonClickListener listener)
    {
        this.activity = activity;
        this.listener = listener;
        this.initialPage = initialPage;
    }

    public List<Integer> getEmoticons() {
        return emoticons;
    }
    public void setEmoticons(List<Integer> emoticons) {
        this.emoticons = emoticons;
    }

    public List<Integer> getBigEmoticons() {
        return bigEmoticons;
    }

    public void setBigEmoticons(List<Integer> bigEmoticons) {
        this.bigEmoticons = bigEmoticons;
    }

    /**
     * Normal pages come before big ones, so positions 0 to getEmoticonPageCount() - 1 are normal
     * and the rest are big.
     */
    @Override
    public int getCount() {
        return getEmoticonPageCount() + getBigEmoticonPageCount();
    }

    public int getEmoticonPageCount() {
        // Rounds up so a partial page still counts; 60 emoticons give ceil(60 / 27) = 3 pages, and
        // the last holds 6.
        return emoticons == null ? 0 : (int)Math.ceil(((double)emoticons.size()) / EMOTICONS_PER_PAGE);
    }

    public int getBigEmoticonPageCount() {
        // Uses the same rounding for big emoticons: 20 items give ceil(20 / 8) = 3 pages.
        return bigEmoticons == null ? 0 : (int)Math.ceil(((double)bigEmoticons.size()) / BIG_EMOTICONS_PER_PAGE);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = null;
        LogHelper.logDebug("EmoticonsPagerAdapter", "position " + position);
        if (position < getEmoticonPageCount()) {
            view = activity.getLayoutInflater().inflate(R.layout.emoticons_grid, null);
            // Copies at most 27 items from start and stops early at the list end; for position 2
            // with 60 emoticons that is indices 54 to 59.
            int start = position * EMOTICONS_PER_PAGE;
            ArrayList<Integer> pageEmoticons = new ArrayList<Integer>();
            for (int i = start; i < start + EMOTICONS_PER_PAGE && i < emoticons.size(); i++) {
                pageEmoticons.add(emoticons.get(i));
            }

            pageEmoticons.add(R.drawable.face_del);

            GridView emoticonsGrid = (GridView) view.findViewById(R.id.emoticons_grid);
            // A fully transparent selector hides the grid's default press highlight.
            emoticonsGrid.setSelector(new ColorDrawable(0));
            EmoticonsAdapter emoticonsAdapter = new EmoticonsAdapter(activity.getApplicationContext(), pageEmoticons, position, listener, ExpressionUtil.EMOTICON_INDEX_OFFSET);
            emoticonsGrid.setAdapter(emoticonsAdapter);
            ((ViewPager) container).addView(view);
        } else if (position < getEmoticonPageCount() + getBigEmoticonPageCount()) {
            view = activity.getLayoutInflater().inflate(R.layout.bigemoticons_grid, null);
            // Rebases the position so the first big page is page 0, which the big adapter
            // multiplies into its global index.
            position = position - getEmoticonPageCount();
            int start = position * BIG_EMOTICONS_PER_PAGE;
            ArrayList<Integer> pageEmoticons = new ArrayList<Integer>();
            for (int i = start; i < start + BIG_EMOTICONS_PER_PAGE && i < bigEmoticons.size(); i++) {
                pageEmoticons.add(bigEmoticons.get(i));
            }
            GridView emoticonsGrid = (GridView) view.findViewById(R.id.bigemoticons_grid);
            emoticonsGrid.setSelector(new ColorDrawable(0));
            BigEmoticonsAdapter emoticonsAdapter = new BigEmoticonsAdapter(activity.getApplicationContext(), pageEmoticons, position, listener, ExpressionUtil.BIG_EMOTICON_INDEX_OFFSET);
            emoticonsGrid.setAdapter(emoticonsAdapter);
            ((ViewPager) container).addView(view);
        }

        // Returns the inflated view itself as the page key, which isViewFromObject compares by
        // identity; a position past all pages returns null.
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
