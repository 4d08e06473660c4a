/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no
 * registry here serves. A plain pull-to-refresh layout around one content view: pulling the content down
 * at its top past the header's height starts a refresh and calls the refresh listener; pulling it up at
 * its end past the footer's height starts loading more and calls the load-more listener. The layout
 * stays refreshing or loading until the app finishes it. It implements the project's own interfaces
 * (api.RefreshLayout, the layout; api.RefreshKernel, the kernel a header is given).
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshContent;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View content;
    private RefreshInternal header;
    private View headerView;
    private RefreshInternal footer;
    private View footerView;
    private final Kernel kernel = new Kernel();

    private int headerHeight;
    private int footerHeight;
    private int headerInset;
    private int footerInset;
    private float dragRate = 0.5f;
    private float headerMaxDragRate = 2.5f;
    private float footerMaxDragRate = 2.5f;
    private float headerTriggerRate = 1f;
    private float footerTriggerRate = 1f;
    private int reboundDuration = 300;
    private Interpolator reboundInterpolator = new DecelerateInterpolator();

    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean loadMoreSetByApp;
    private boolean enableOverScrollDrag = true;
    private boolean enableAutoLoadMore = true;
    private boolean headerTranslationContent = true;
    private boolean footerTranslationContent = true;
    private boolean pureScrollMode;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;
    private boolean loadMoreWhenContentNotFull = true;
    private boolean scrollContentWhenLoaded = true;
    private boolean noMoreData;
    private boolean scrollContentWhenRefreshed = true;
    private boolean overScrollBounce = true;
    private boolean footerFollowWhenNoMoreData;
    private boolean clipHeaderWhenFixedBehind = true;
    private boolean clipFooterWhenFixedBehind = true;
    private boolean appBarAllowsRefresh = true;
    private boolean appBarAllowsLoadMore = true;
    private boolean headerNeedsTouch;
    private boolean footerNeedsTouch;
    private boolean headerInitialized;
    private boolean footerInitialized;

    private RefreshState state = RefreshState.None;
    private int spinner;
    private ValueAnimator animator;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiListener;
    private ScrollBoundaryDecider boundary;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int dragStartSpinner;
    private boolean dragging;
    private boolean contentCouldScrollDown;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            autoLoadMoreIfAtEnd();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(60);
        footerHeight = dp(60);
        setClipToPadding(false);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- children --------------------------------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View[] children = new View[getChildCount()];
        for (int n = 0; n < children.length; n++) {
            children[n] = getChildAt(n);
        }
        // Children beyond the ones taken as header, footer and content are ignored here; the
        // library's SmartRefreshLayout instead throws when the layout holds more than three
        // children.
        for (View child : children) {
            if (child instanceof RefreshFooter && header == null) {
                takeHeader((RefreshInternal) child);
            } else if (child instanceof RefreshHeader && footer == null) {
                takeFooter((RefreshInternal) child);
            } else if (child instanceof RefreshInternal && header == null) {
                takeHeader((RefreshInternal) child);
            } else if (child instanceof RefreshInternal && footer == null) {
                takeFooter((RefreshInternal) child);
            } else if (content == null) {
                content = child;
            }
        }
        ensureIndicators();
    }

    private void takeHeader(RefreshInternal component) {
        header = component;
        headerView = component.getView();
        LayoutParams lp = headerView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            headerHeight = lp.height;
        }
    }

    private void takeFooter(RefreshInternal component) {
        footer = component;
        footerView = component.getView();
        LayoutParams lp = footerView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            footerHeight = lp.height;
        }
    }

    /** Without a header or footer of the app's, a plain spinning progress bar shows instead. */
    private void ensureIndicators() {
        if (headerView == null) {
            headerView = new ProgressBar(getContext());
            addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        }
        if (footerView == null) {
            footerView = new ProgressBar(getContext());
            addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        }
    }

    private SpinnerStyle styleOf(RefreshInternal component) {
        return component == null ? SpinnerStyle.Translate : component.getSpinnerStyle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureIndicators();
        for (int n = 0; content == null && n < getChildCount(); n++) {
            if (getChildAt(n) != headerView && getChildAt(n) != footerView) {
                content = getChildAt(n);
            }
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        if (content != null) {
            LayoutParams lp = content.getLayoutParams();
            content.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
        }
        // The header and footer are always measured at exactly headerHeight and footerHeight, so a
        // wrap_content height is never taken from the view itself. The library can measure such a
        // header or footer from its content.
        headerView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footerView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
        int contentWidth = content == null ? 0 : content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int contentHeight = content == null ? 0 : content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(contentWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(contentHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
        if (header != null && !headerInitialized) {
            headerInitialized = true;
            header.onInitialized(kernel, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
        }
        if (footer != null && !footerInitialized) {
            footerInitialized = true;
            footer.onInitialized(kernel, footerHeight, (int) (footerHeight * (footerMaxDragRate - 1)));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int height = getMeasuredHeight();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        int headerTop = styleOf(header) == SpinnerStyle.FixedBehind ? headerInset : headerInset - headerHeight;
        headerView.layout(left, headerTop, left + headerView.getMeasuredWidth(), headerTop + headerHeight);
        int footerTop = styleOf(footer) == SpinnerStyle.FixedBehind ? height - footerHeight - footerInset : height - footerInset;
        footerView.layout(left, footerTop, left + footerView.getMeasuredWidth(), footerTop + footerHeight);
        applySpinner();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // A header or footer fixed behind the content shows only in the gap the pull opened.
        if (child == headerView && clipHeaderWhenFixedBehind && styleOf(header) == SpinnerStyle.FixedBehind) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), Math.max(spinner, 0));
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return more;
        }
        if (child == footerView && clipFooterWhenFixedBehind && styleOf(footer) == SpinnerStyle.FixedBehind) {
            canvas.save();
            canvas.clipRect(0, getHeight() + Math.min(spinner, 0), getWidth(), getHeight());
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return more;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
        if (getParent() instanceof View) {
            com.scwang.smartrefresh.layout.util.DesignUtil.checkCoordinatorLayout((View) getParent(), kernel, new com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener() {
                @Override
                public void onCoordinatorUpdate(boolean enableRefresh, boolean enableLoadMore) {
                    appBarAllowsRefresh = enableRefresh;
                    appBarAllowsLoadMore = enableLoadMore;
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    // ---- the spinner: how far the content is pulled (down > 0, up < 0) ------------------------

    private void applySpinner() {
        if (content != null) {
            boolean translate = spinner > 0 ? headerTranslationContent || styleOf(header) == SpinnerStyle.FixedBehind
                    : footerTranslationContent || styleOf(footer) == SpinnerStyle.FixedBehind;
            content.setTranslationY(translate ? spinner : 0);
        }
        headerView.setTranslationY(styleOf(header) == SpinnerStyle.Translate ? Math.max(spinner, 0) : 0);
        footerView.setTranslationY(styleOf(footer) == SpinnerStyle.Translate ? Math.min(spinner, 0) : 0);
        invalidate();
    }

    private void moveSpinner(int value, boolean isDragging) {
        spinner = value;
        applySpinner();
        if (value >= 0 && header != null) {
            header.onMoving(isDragging, value / (float) headerHeight, value, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
        }
        if (value <= 0 && footer != null) {
            footer.onMoving(isDragging, -value / (float) footerHeight, -value, footerHeight, (int) (footerHeight * (footerMaxDragRate - 1)));
        }
        if (!isDragging) {
            return;
        }
        if (value > 0 && refreshAllowed() && (state == RefreshState.None || state == RefreshState.PullDownToRefresh
                || state == RefreshState.ReleaseToRefresh)) {
            setState(value >= headerHeight * headerTriggerRate ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (value < 0 && loadMoreAllowed() && (state == RefreshState.None || state == RefreshState.PullUpToLoad
                || state == RefreshState.ReleaseToLoad)) {
            setState(-value >= footerHeight * footerTriggerRate ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        } else if (value == 0 && (state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh
                || state == RefreshState.PullUpToLoad || state == RefreshState.ReleaseToLoad)) {
            setState(RefreshState.None);
        }
    }

    private ValueAnimator animSpinner(int end, int duration) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (spinner == end) {
            return null;
        }
        animator = ValueAnimator.ofInt(spinner, end);
        animator.setDuration(duration);
        animator.setInterpolator(reboundInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.start();
        return animator;
    }

    private void setState(RefreshState newState) {
        if (state == newState) {
            return;
        }
        RefreshState oldState = state;
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, oldState, newState);
        }
        if (multiListener != null) {
            multiListener.onStateChanged(this, oldState, newState);
        }
    }

    private boolean refreshAllowed() {
        return enableRefresh && appBarAllowsRefresh && !pureScrollMode;
    }

    private boolean loadMoreAllowed() {
        return enableLoadMore && appBarAllowsLoadMore && !pureScrollMode && !noMoreData;
    }

    private boolean contentAtTop(PointF point) {
        if (boundary != null) {
            return boundary.canRefresh(content);
        }
        return com.scwang.smartrefresh.layout.util.ScrollBoundaryUtil.canRefresh(content, point);
    }

    private boolean contentAtEnd(PointF point) {
        if (boundary != null) {
            return boundary.canLoadMore(content);
        }
        return com.scwang.smartrefresh.layout.util.ScrollBoundaryUtil.canLoadMore(content, point, loadMoreWhenContentNotFull);
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animSpinner(headerHeight, reboundDuration);
        if (header != null) {
            header.onStartAnimator(this, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiListener != null) {
            multiListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animSpinner(-footerHeight, reboundDuration);
        if (footer != null) {
            footer.onStartAnimator(this, footerHeight, (int) (footerHeight * (footerMaxDragRate - 1)));
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        if (multiListener != null) {
            multiListener.onLoadMore(this);
        }
    }

    /** Starts loading more once the content has been scrolled to its end, if the layout is set to. */
    private void autoLoadMoreIfAtEnd() {
        if (content == null) {
            return;
        }
        boolean canScrollDown = content.canScrollVertically(1);
        boolean reachedEnd = contentCouldScrollDown && !canScrollDown;
        contentCouldScrollDown = canScrollDown;
        if (reachedEnd && enableAutoLoadMore && loadMoreAllowed() && state == RefreshState.None && !dragging) {
            startLoadMore();
        }
    }

    // ---- touch -----------------------------------------------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((state == RefreshState.Refreshing && disableContentWhenRefresh)
                || (state == RefreshState.Loading && disableContentWhenLoading)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfPulled(ev);
            default:
                return dragging;
        }
    }

    private boolean startDragIfPulled(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        if (content == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(dx)) {
            return false;
        }
        if ((headerNeedsTouch && downY < spinner) || (footerNeedsTouch && downY > getHeight() + spinner)) {
            return false;
        }
        PointF point = new PointF(downX - content.getLeft(), downY - content.getTop() - content.getTranslationY());
        boolean busy = state == RefreshState.Refreshing || state == RefreshState.Loading || state == RefreshState.TwoLevel;
        if (dy > 0 && (busy ? spinner < 0 : true) && (refreshAllowed() || enableOverScrollDrag || pureScrollMode)
                && contentAtTop(point)) {
            dragging = true;
        } else if (dy < 0 && (busy ? spinner > 0 : true)
                && (loadMoreAllowed() || enableOverScrollDrag || pureScrollMode
                || (noMoreData && footerFollowWhenNoMoreData)) && contentAtEnd(point)) {
            dragging = true;
        } else if (busy && spinner != 0) {
            dragging = true;
        }
        if (dragging) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            downY = ev.getY();
            dragStartSpinner = spinner;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!startDragIfPulled(ev)) {
                    return true;
                }
                int value = dragStartSpinner + (int) ((ev.getY() - downY) * dragRate);
                int max = (int) (headerHeight * headerMaxDragRate);
                int min = -(int) (footerHeight * footerMaxDragRate);
                if (dragStartSpinner >= 0 && value < 0 && !(loadMoreAllowed() || enableOverScrollDrag)) {
                    value = 0;
                }
                if (dragStartSpinner <= 0 && value > 0 && !(refreshAllowed() || enableOverScrollDrag)) {
                    value = 0;
                }
                moveSpinner(Math.max(min, Math.min(max, value)), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onReleased();
                }
                return true;
            default:
                return true;
        }
    }

    private void onReleased() {
        if (state == RefreshState.ReleaseToRefresh) {
            if (header != null) {
                header.onReleased(this, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
            }
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            if (footer != null) {
                footer.onReleased(this, footerHeight, (int) (footerHeight * (footerMaxDragRate - 1)));
            }
            startLoadMore();
        } else if (state == RefreshState.Refreshing) {
            animSpinner(headerHeight, reboundDuration);
        } else if (state == RefreshState.Loading) {
            animSpinner(-footerHeight, reboundDuration);
        } else if (state == RefreshState.TwoLevel) {
            animSpinner(getHeight(), reboundDuration);
        } else {
            setState(RefreshState.None);
            if (overScrollBounce) {
                animSpinner(0, reboundDuration);
            } else {
                moveSpinner(0, false);
            }
        }
    }

    // ---- finishing -------------------------------------------------------------------------

    private void postFinishRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) {
                    return;
                }
                setState(RefreshState.RefreshFinish);
                int hold = header != null ? header.onFinish(SmartRefreshLayout.this, success) : 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setState(RefreshState.None);
                        animSpinner(0, reboundDuration);
                        if (success && scrollContentWhenRefreshed && content != null) {
                            scrollContent(-headerHeight);
                        }
                    }
                }, Math.max(hold, 0));
            }
        }, Math.max(delayed, 0));
    }

    private void postFinishLoadMore(int delayed, final boolean success, final boolean noMore) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Loading) {
                    noMoreData = noMore;
                    return;
                }
                setState(RefreshState.LoadFinish);
                int hold = footer != null ? footer.onFinish(SmartRefreshLayout.this, success) : 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noMoreData = noMore;
                        setState(RefreshState.None);
                        boolean follow = noMore && footerFollowWhenNoMoreData;
                        animSpinner(follow ? -footerHeight : 0, reboundDuration);
                        if (success && scrollContentWhenLoaded && content != null) {
                            scrollContent(footerHeight);
                        }
                    }
                }, Math.max(hold, 0));
            }
        }, Math.max(delayed, 0));
    }

    /** Scrolls the content by dy, so rows that just came in show where the footer was. */
    private void scrollContent(int dy) {
        if (dy > 0 && !content.canScrollVertically(1) || dy < 0 && !content.canScrollVertically(-1)) {
            return;
        }
        if (content instanceof AbsListView) {
            ((AbsListView) content).scrollListBy(dy);
        } else {
            content.scrollBy(0, dy);
        }
    }

    private boolean postAutoRefresh(int delayed, final int duration, final float rate) {
        if (state != RefreshState.None || !refreshAllowed()) {
            return false;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.None) {
                    return;
                }
                setState(RefreshState.Refreshing);
                animSpinner((int) (headerHeight * Math.max(rate, 1f)), duration);
                if (header != null) {
                    header.onStartAnimator(SmartRefreshLayout.this, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
                }
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
                if (multiListener != null) {
                    multiListener.onRefresh(SmartRefreshLayout.this);
                }
                if (rate > 1f) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (state == RefreshState.Refreshing) {
                                animSpinner(headerHeight, reboundDuration);
                            }
                        }
                    }, duration);
                }
            }
        }, Math.max(delayed, 0));
        return true;
    }

    // ---- RefreshLayout ---------------------------------------------------------------------

    /** Turns refreshing on or off. */
    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** Whether the content moves down with the header. */
    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        headerTranslationContent = enabled;
        return this;
    }

    /** Whether the content moves up with the footer. */
    @Override
    public RefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        footerTranslationContent = enabled;
        return this;
    }

    /** Pure scroll mode: the content can be pulled both ways, but nothing refreshes or loads. */
    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        pureScrollMode = enabled;
        return this;
    }

    /** Whether the content can be pulled (and springs back) where refreshing or loading is off. */
    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    /** Whether the content takes no touches while refreshing. */
    @Override
    public RefreshLayout setDisableContentWhenRefresh(boolean enabled) {
        disableContentWhenRefresh = enabled;
        return this;
    }

    /** Whether the content takes no touches while loading more. */
    @Override
    public RefreshLayout setDisableContentWhenLoading(boolean enabled) {
        disableContentWhenLoading = enabled;
        return this;
    }

    /** Whether loading more may start while the content does not fill the layout. */
    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
        return this;
    }

    /** Whether the content scrolls on by the footer's height after more has loaded. */
    @Override
    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        scrollContentWhenLoaded = enabled;
        return this;
    }

    /** Marks that there is no more to load: pulling up no longer starts loading. */
    @Override
    public RefreshLayout setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        return this;
    }

    /** Whether the content scrolls back by the header's height after a refresh. */
    @Override
    public RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled) {
        scrollContentWhenRefreshed = enabled;
        return this;
    }

    /** Whether loading more starts by itself when the content is scrolled to its end. */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Whether a released over-scroll springs back with an animation (else it jumps back). */
    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        overScrollBounce = enabled;
        return this;
    }

    /** Turns loading more on or off. */
    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        loadMoreSetByApp = true;
        return this;
    }

    /** Sets the content view. */
    @Override
    public RefreshLayout setRefreshContent(@NonNull View refreshContent) {
        return setRefreshContent(refreshContent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public RefreshLayout setRefreshContent(@NonNull View refreshContent, int width, int height) {
        if (content != null) {
            removeView(content);
        }
        content = refreshContent;
        addView(refreshContent, Math.min(1, getChildCount()), new LayoutParams(width, height));
        return this;
    }

    /** Starts a refresh after delayed ms, pulling the header out over duration ms to rate times its height. */
    @Override
    public boolean autoRefresh(int delayed, int duration, float dragRate) {
        return postAutoRefresh(delayed, duration, dragRate);
    }

    /** Finishes the refresh after delayed ms. */
    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        postFinishRefresh(delayed, success);
        return this;
    }

    /** Finishes loading more after delayed ms; noMoreData marks that nothing more can load. */
    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        postFinishLoadMore(delayed, success, noMoreData);
        return this;
    }

    /** Sets the interpolator of the spring-back animation. */
    @Override
    public RefreshLayout setReboundInterpolator(@NonNull Interpolator interpolator) {
        reboundInterpolator = interpolator;
        return this;
    }

    /** Sets the header. */
    @Override
    public RefreshLayout b(@NonNull RefreshFooter newHeader) {
        return b(newHeader, LayoutParams.MATCH_PARENT, headerHeight);
    }

    @Override
    public RefreshLayout b(@NonNull RefreshFooter newHeader, int width, int height) {
        if (headerView != null) {
            removeView(headerView);
        }
        takeHeader(newHeader);
        headerInitialized = false;
        if (height > 0) {
            headerHeight = height;
        }
        addView(headerView, 0, new LayoutParams(width, headerHeight));
        return this;
    }

    /** Sets the footer. */
    @Override
    public RefreshLayout b(@NonNull RefreshHeader newFooter) {
        return b(newFooter, LayoutParams.MATCH_PARENT, footerHeight);
    }

    @Override
    public RefreshLayout b(@NonNull RefreshHeader newFooter, int width, int height) {
        if (footerView != null) {
            removeView(footerView);
        }
        takeFooter(newFooter);
        footerInitialized = false;
        if (height > 0) {
            footerHeight = height;
        }
        addView(footerView, new LayoutParams(width, footerHeight));
        return this;
    }

    /** Sets what decides whether the content is at its top or its end. */
    @Override
    public RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        boundary = decider;
        return this;
    }

    /** Sets the load-more listener (and turns loading more on, unless the app turned it off). */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetByApp) {
            enableLoadMore = listener != null;
        }
        return this;
    }

    /** Sets a listener told of refreshes, loads and every state change. */
    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiListener = listener;
        return this;
    }

    /** Sets the refresh listener. */
    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Sets one listener for both refreshing and loading more. */
    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener listener) {
        setOnRefreshListener((OnRefreshListener) listener);
        setOnLoadMoreListener((OnLoadMoreListener) listener);
        return this;
    }

    /** Sets the header's and footer's colours from colour resources. */
    @Override
    public RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorIds) {
        int[] colors = new int[primaryColorIds.length];
        for (int n = 0; n < colors.length; n++) {
            colors[n] = ContextCompat.getColor(getContext(), primaryColorIds[n]);
        }
        return setPrimaryColors(colors);
    }

    /** Sets the header's and footer's colours. */
    @Override
    public RefreshLayout setPrimaryColors(@ColorInt int... primaryColors) {
        if (primaryColors.length == 0) {
            return this;
        }
        if (header != null) {
            header.setPrimaryColors(primaryColors);
        } else if (headerView != null) {
            headerView.setBackgroundColor(primaryColors[0]);
        }
        if (footer != null) {
            footer.setPrimaryColors(primaryColors);
        } else if (footerView != null) {
            footerView.setBackgroundColor(primaryColors[0]);
        }
        return this;
    }

    /** Starts a refresh after delayed ms. */
    @Override
    public boolean autoRefresh(int delayed) {
        return postAutoRefresh(delayed, reboundDuration, 1f);
    }

    /** Finishes loading more after delayed ms. */
    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postFinishLoadMore(delayed, true, false);
        return this;
    }

    @Nullable
    @Override
    public RefreshFooter g() {
        return header instanceof RefreshFooter ? (RefreshFooter) header : null;
    }

    /** Finishes the refresh after delayed ms. */
    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postFinishRefresh(delayed, true);
        return this;
    }

    @Nullable
    @Override
    public RefreshHeader h() {
        return footer instanceof RefreshHeader ? (RefreshHeader) footer : null;
    }

    /** Sets the spring-back duration in ms. */
    @Override
    public RefreshLayout setReboundDuration(int duration) {
        reboundDuration = duration;
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    /** Sets how far the content moves per pixel of finger movement. */
    @Override
    public RefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    /** Sets the share of the header's height past which a release refreshes. */
    @Override
    public RefreshLayout setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    /** Sets how far the header can be pulled, in header heights. */
    @Override
    public RefreshLayout setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
        return this;
    }

    /** Starts a refresh now. */
    @Override
    public boolean autoRefresh() {
        return postAutoRefresh(0, reboundDuration, 1f);
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    /** Sets how far the footer can be pulled, in footer heights. */
    @Override
    public RefreshLayout setFooterMaxDragRate(float rate) {
        footerMaxDragRate = rate;
        return this;
    }

    /** Finishes the refresh now. */
    @Override
    public RefreshLayout finishRefresh() {
        postFinishRefresh(0, true);
        return this;
    }

    /** Sets the share of the footer's height past which a release loads more. */
    @Override
    public RefreshLayout setFooterTriggerRate(float rate) {
        footerTriggerRate = rate;
        return this;
    }

    /** Turns nested scrolling of the layout on or off. */
    @Override
    public RefreshLayout setEnableNestedScroll(boolean enabled) {
        // This only sets the view's own flag. The layout does not act as a nested scrolling
        // parent, so nested scrolls from the content never move the spinner, unlike the library,
        // where nested scrolling can pull the header and footer.
        setNestedScrollingEnabled(enabled);
        return this;
    }

    /** Finishes loading more now. */
    @Override
    public RefreshLayout finishLoadMore() {
        postFinishLoadMore(0, true, false);
        return this;
    }

    /** Sets the header's height in dp. */
    @Override
    public RefreshLayout setHeaderHeight(float heightDp) {
        headerHeight = dp(heightDp);
        headerInitialized = false;
        requestLayout();
        return this;
    }

    /** Finishes loading more now and marks that there is no more to load. */
    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        postFinishLoadMore(0, true, true);
        return this;
    }

    /** Sets the footer's height in dp. */
    @Override
    public RefreshLayout setFooterHeight(float heightDp) {
        footerHeight = dp(heightDp);
        footerInitialized = false;
        requestLayout();
        return this;
    }

    /** Moves the header's resting place down by insetDp. */
    @Override
    public RefreshLayout setHeaderInsetStart(float insetDp) {
        headerInset = dp(insetDp);
        requestLayout();
        return this;
    }

    /** Moves the footer's resting place up by insetDp. */
    @Override
    public RefreshLayout setFooterInsetStart(float insetDp) {
        footerInset = dp(insetDp);
        requestLayout();
        return this;
    }

    /** Whether the footer stays shown below the content once there is no more to load. */
    @Override
    public RefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        footerFollowWhenNoMoreData = enabled;
        return this;
    }

    /** Finishes loading more now. */
    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        postFinishLoadMore(0, success, false);
        return this;
    }

    /** Finishes the refresh now. */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        postFinishRefresh(0, success);
        return this;
    }

    /** Whether a header fixed behind the content shows only in the gap the pull opened. */
    @Override
    public RefreshLayout setEnableClipHeaderWhenFixedBehind(boolean enabled) {
        clipHeaderWhenFixedBehind = enabled;
        return this;
    }

    /** Whether a footer fixed behind the content shows only in the gap the pull opened. */
    @Override
    public RefreshLayout setEnableClipFooterWhenFixedBehind(boolean enabled) {
        clipFooterWhenFixedBehind = enabled;
        return this;
    }

    // ---- RefreshKernel: what a header or footer may ask of the layout ----------------------

    private class Kernel implements RefreshKernel {

        private final RefreshContent contentHolder = new RefreshContent() {
            @NonNull
            @Override
            public View getView() {
                return content;
            }
        };

        /** Animates the spinner to endSpinner. */
        @Override
        public ValueAnimator animSpinner(int endSpinner) {
            return SmartRefreshLayout.this.animSpinner(endSpinner, reboundDuration);
        }

        /** Moves the spinner to spinner at once. */
        @Override
        public RefreshKernel moveSpinner(int value, boolean isDragging) {
            SmartRefreshLayout.this.moveSpinner(value, isDragging);
            return this;
        }

        /** Measures the component again. */
        @Override
        public RefreshKernel requestRemeasureHeightFor(@NonNull RefreshInternal component) {
            // This only requests a new layout. Because onMeasure always uses the stored heights,
            // the component's height stays the same here, whereas the library measures the
            // component's height again.
            requestLayout();
            return this;
        }

        /** Sets the component's height in px. */
        @Override
        public RefreshKernel a(@NonNull RefreshInternal component, int height) {
            if (component == header) {
                headerHeight = height;
            } else if (component == footer) {
                footerHeight = height;
            }
            requestLayout();
            return this;
        }

        /** Lets touches that start on the component reach it instead of pulling the layout. */
        @Override
        public RefreshKernel requestNeedTouchEventFor(@NonNull RefreshInternal component, boolean request) {
            if (component == header) {
                headerNeedsTouch = request;
            } else if (component == footer) {
                footerNeedsTouch = request;
            }
            return this;
        }

        @Override
        public RefreshKernel setState(@NonNull RefreshState newState) {
            SmartRefreshLayout.this.setState(newState);
            return this;
        }

        /** Opens the header over the whole layout (or closes it). */
        @Override
        public RefreshKernel startTwoLevel(boolean open) {
            if (open) {
                SmartRefreshLayout.this.setState(RefreshState.TwoLevel);
                SmartRefreshLayout.this.animSpinner(getHeight(), reboundDuration);
            } else {
                finishTwoLevel();
            }
            return this;
        }

        @NonNull
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @NonNull
        @Override
        public RefreshContent getRefreshContent() {
            return contentHolder;
        }

        /** Sets the header's height in px. */
        @Override
        public RefreshKernel b(int height) {
            headerHeight = height;
            requestLayout();
            return this;
        }

        /** Whether the content moves with the component. */
        @Override
        public RefreshKernel requestDefaultTranslationContentFor(@NonNull RefreshInternal component, boolean translate) {
            if (component == header) {
                headerTranslationContent = translate;
            } else if (component == footer) {
                footerTranslationContent = translate;
            }
            return this;
        }

        /** Closes an opened header. */
        @Override
        public RefreshKernel finishTwoLevel() {
            if (state == RefreshState.TwoLevel) {
                SmartRefreshLayout.this.setState(RefreshState.None);
                SmartRefreshLayout.this.animSpinner(0, reboundDuration);
            }
            return this;
        }
    }
}
