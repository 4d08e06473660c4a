/*
 * Shows a swipeable row of pictures loaded from addresses, and can turn pages on a timer.
 * setImageUrls installs a new adapter over the list and restarts the timer through setAutoPlay.
 * The nextPage runnable moves the pager one page on and posts itself again. Both swipes and timer
 * turns reach the listener through the pager's page-change callback. Attaching to the window
 * re-arms the timer, and detaching removes any pending post.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：ViewPager 按地址显示图片，翻页时告诉监听者当前是第几张（从 1 起）、共几张；
 * autoPlay 为 true 时每 3 秒翻到下一张，最后一张之后回到第一张。
 */
public class FlyBanner extends RelativeLayout {
    private static final long AUTO_PLAY_DELAY = 3000;

    private ViewPager pager;
    /**
     * Holds the caller's list itself, not a copy; the adapter reads it for the count and for each
     * address.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private boolean autoPlay = true;
    private OnBannerPageListener pageListener;
    private Handler handler = new Handler();

    /**
     * Moves one page on and wraps with modulo: with 3 pictures, item 2 goes to (2 + 1) % 3 = 0.
     * With one picture or none it neither moves nor posts itself again, so the timer stops until
     * setImageUrls or setAutoPlay posts it.
     */
    private Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (imageUrls.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % imageUrls.size());
                handler.postDelayed(this, AUTO_PLAY_DELAY);
            }
        }
    };

    public FlyBanner(Context context) {
        this(context, null);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    // Turns the pager's zero-based position into the one-based number the listener
                    // expects: position 0 of 3 pictures is reported as 1, 3.
                    pageListener.onPageChanged(position + 1, imageUrls.size());
                }
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Any pending post is dropped first, so repeated calls never leave two timers queued.
        handler.removeCallbacks(nextPage);
        if (autoPlay) {
            handler.postDelayed(nextPage, AUTO_PLAY_DELAY);
        }
    }

    /**
     * 设置图片地址并从第一张开始显示
     */
    public void setImageUrls(List<String> urls) {
        // A null list becomes an empty one, so the adapter's count is 0 and no page is built.
        imageUrls = urls == null ? new ArrayList<String>() : urls;
        pager.setAdapter(new ImagePagerAdapter());
        setAutoPlay(autoPlay);
    }

    public void setOnBannerPageListener(OnBannerPageListener listener) {
        this.pageListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            // Removing before posting keeps a single pending timer if setAutoPlay has already
            // posted one.
            handler.removeCallbacks(nextPage);
            handler.postDelayed(nextPage, AUTO_PLAY_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    /**
     * 翻页监听：currentPosition 从 1 起，totalPosition 为图片总数
     */
    public interface OnBannerPageListener {
        void onPageChanged(int currentPosition, int totalPosition);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
