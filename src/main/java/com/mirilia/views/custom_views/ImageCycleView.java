/*
 * Shows a row of images in a CycleViewPager with a row of indicator dots. While autoPlay is on, it
 * advances one page every 5000 ms. setImages builds one dot per URL, installs a CyclePagerAdapter
 * that reuses ImageViews and hands image loading and clicks to an ImageCycleListener, and starts
 * the timer. Each advance is a single post of autoPlayRunnable, and the next one is scheduled when
 * the page scroll settles, when a touch on the pager ends, or when the view is reattached.
 * currentIndex is shared by the page-change listener, which stores the selected dot index, and the
 * runnable, which turns it into the next pager position.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.views.common.pager.CycleViewPager;

import java.util.ArrayList;

public class ImageCycleView extends LinearLayout {
    private CycleViewPager pager = null;
    private CyclePagerAdapter pagerAdapter;
    private ViewGroup dotContainer = null;

    private Context context;

    private ImageView currentImage = null;
    private float density;
    private ImageView[] dotViews = null;
    /**
     * After each page selection this holds a dot index from 0 to the dot count minus 1, and
     * autoPlayRunnable briefly reuses it as a pager position.
     */
    private int currentIndex = 0;
    PointF pointDown = new PointF();
    PointF pointMove = new PointF();

    // 循环小圆点轮播
    private boolean autoPlay = true;

    private int selectedDotRes = R.drawable.sp_home_banner_point_select;
    private int unselectedDotRes = R.drawable.sp_home_banner_point_unselect;


    public ImageCycleView(Context context) {
        super(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates the layout and finds pager and dotContainer, so the view
        // must be built through it, for example from XML, before setImages is called.
        this.context = context;
        this.density = this.context.getResources().getDisplayMetrics().density;

        LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
        pager = (CycleViewPager) findViewById(R.id.adv_pager);
        pager.setOnPageChangeListener(new CyclePageChangeListener());
        pager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (autoPlay) {
                            scheduleNext();
                        }
                        break;
                    default:
                        cancelScheduled();

                        break;
                }
                return false;
            }
        });


        dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Changing the flag neither starts nor cancels a pending advance; it only decides whether
     * later idle, touch-up and attach events schedule one.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 根据图片地址创建指示圆点并设置适配器
     */
    public void setImages(ArrayList<String> urls, ImageCycleListener listener) {
        // Old dots are removed so that calling this again replaces the indicator row instead of
        // appending to it.
        dotContainer.removeAllViews();

        int dotCount = urls.size();

        dotViews = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            currentImage = new ImageView(context);
            // Dot size and margin are converted from dp to pixels with round-half-up, e.g. at
            // density 1.5 a 6 dp dot becomes (int)(9 + 0.5) = 9 px and a 5 dp margin becomes
            // (int)(7.5 + 0.5) = 8 px.
            int dotSize = (int) (6 * density + 0.5f);
            int dotMargin = (int) (5 * density + 0.5f);
            LinearLayout.LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.setMarginEnd(dotMargin);
            params.setMarginStart(dotMargin);
            currentImage.setLayoutParams(params);
            dotViews[i] = currentImage;
            // The first dot starts in the selected style, and later changes come from
            // onPageSelected.
            if (i == 0) {
                dotViews[i].setBackgroundResource(selectedDotRes);
            } else {
                dotViews[i].setBackgroundResource(unselectedDotRes);
            }
            dotContainer.addView(dotViews[i]);
        }
        // With a single image there is nothing to page through, so the dots are hidden (INVISIBLE
        // keeps their space) and swiping is turned off.
        if (dotCount == 1) {
            dotContainer.setVisibility(View.INVISIBLE);
            pager.setSwipeEnabled(false);
        } else {
            dotContainer.setVisibility(View.VISIBLE);
            pager.setSwipeEnabled(true);
        }
        // A new adapter is made on each call, so views recycled by an earlier adapter are not
        // reused.
        pagerAdapter = new CyclePagerAdapter(context, urls, listener);

        pager.setAdapter(pagerAdapter);

        if (autoPlay) {
            scheduleNext();
        }
    }


    /**
     * 图片的监听事件
     */
    public interface ImageCycleListener {
        void loadImage(String url, ImageView imageView);

        // 单击图片事件
        void onItemClick(int position, View imageView);
    }

    public void setSelectedDotRes(@DrawableRes int res) {
        this.selectedDotRes = res;
    }

    public void setUnselectedDotRes(@DrawableRes int res) {
        this.unselectedDotRes = res;
    }

    public int getSelectedDotRes() {
        return this.selectedDotRes;
    }

    public int getUnselectedDotRes() {
        return this.unselectedDotRes;
    }

    /**
     * This schedules an advance even when autoPlay is false, but after that advance the idle
     * callback reschedules only if autoPlay is true.
     */
    public void startPlay() {
        scheduleNext();
    }

    /**
     * Removes any pending advance, whether or not autoPlay is true.
     */
    public void stopPlay() {
        cancelScheduled();
    }

    /**
     * 循环轮播
     */

    private Handler handler = new Handler();

    /**
     * Turns the current dot index into the next pager position, which is the next dot index plus
     * one. With 3 dots, dot 0 becomes 1 and then 2 (dot 1), while dot 2 becomes 3, which equals
     * the dot count, so it wraps to position 1 (dot 0). Nothing happens before setImages creates
     * dotViews.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (dotViews != null) {
                if (++currentIndex == dotViews.length) {
                    currentIndex = 1;
                } else {
                    currentIndex++;
                }
                // The runnable does not repost itself; with autoPlay on, the next advance is
                // scheduled when this scroll reaches SCROLL_STATE_IDLE.
                pager.setCurrentItem(currentIndex);
            }
        }
    };

    private void scheduleNext() {
        // Removing first keeps at most one advance pending, so repeated calls restart the wait
        // instead of stacking posts.
        cancelScheduled();
        handler.postDelayed(autoPlayRunnable, 5000);
    }

    private void cancelScheduled() {
        handler.removeCallbacks(autoPlayRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // pagerAdapter stays null until setImages runs, so a view without pages schedules nothing.
        if (autoPlay && pagerAdapter != null) {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the Handler from running autoPlayRunnable for a view that has left
        // the window.
        cancelScheduled();
        super.onDetachedFromWindow();
    }

    /**
     * 轮播适配器
     */
    private class CyclePagerAdapter extends PagerAdapter {

        private ArrayList<String> urls = new ArrayList<String>();
        /**
         * Views taken out in destroyItem are kept here and handed out again by instantiateItem
         * before any new ImageView is made.
         */
        private ArrayList<ImageView> recycledViews;
        private Context context;
        private ImageCycleListener listener;

        public CyclePagerAdapter(Context context, ArrayList<String> urls,
                                 ImageCycleListener listener) {
            this.context = context;
            this.urls = urls;
            this.listener = listener;
            this.recycledViews = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = urls.get(position);
            ImageView imageView;
            if (recycledViews.isEmpty()) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // A reused view still carries the previous page's state, so the click listener,
                // tag and image load below are applied on every call, not only to new views.
                imageView = recycledViews.remove(0);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reports the adapter position given to instantiateItem, not a dot index.
                    listener.onItemClick(position, v);
                }
            });

            imageView.setTag(url);
            container.addView(imageView);
            listener.loadImage(url, imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;

            container.removeView(view);
            // The removed view goes back into the pool for the next instantiateItem call.
            recycledViews.add(view);
        }
    }

    /**
     * 
     * 触摸viewpager就不会轮播,当viewpager手会继续轮播
     */
    private final class CyclePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // This reschedules after every settle, whether from a swipe or from autoPlayRunnable's
            // setCurrentItem, which is what keeps auto play running.
            if (autoPlay && state == ViewPager.SCROLL_STATE_IDLE) {
                scheduleNext();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Maps a pager position to a dot index: position 0 is the last dot, position
            // dotViews.length + 1 is the first dot, and any other position p is dot p - 1. For
            // example, with 3 dots, positions 0 to 4 give dots 2, 0, 1, 2, 0.
            currentIndex = index;
            if (index == 0) {
                currentIndex = dotViews.length - 1;
            } else if (index == dotViews.length + 1) {
                currentIndex = 0;
            } else {
                currentIndex -= 1;
            }
            // Setting the new dot first and then resetting every other dot leaves exactly one dot
            // selected.
            dotViews[currentIndex].setBackgroundResource(selectedDotRes);
            for (int i = 0; i < dotViews.length; i++) {
                if (currentIndex != i) {
                    dotViews[i].setBackgroundResource(unselectedDotRes);
                }
            }
        }

    }
}
