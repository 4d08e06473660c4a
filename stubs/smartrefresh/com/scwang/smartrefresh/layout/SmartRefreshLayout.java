/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no
 * registry here serves. A plain pull-to-refresh layout around one content view: pulling the content down
 * at its top past the header's height starts a refresh and calls the refresh listener; pulling it up at
 * its end past the footer's height starts loading more and calls the load-more listener. The layout
 * stays refreshing or loading until the app finishes it. It implements the project's own interfaces
 * (a.j, the layout; a.i, the kernel a header is given), under their shrunk names.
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
        headerView = component.a();
        LayoutParams lp = headerView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            headerHeight = lp.height;
        }
    }

    private void takeFooter(RefreshInternal component) {
        footer = component;
        footerView = component.a();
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
        return component == null ? SpinnerStyle.Translate : component.b();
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
            header.a(kernel, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
        }
        if (footer != null && !footerInitialized) {
            footerInitialized = true;
            footer.a(kernel, footerHeight, (int) (footerHeight * (footerMaxDragRate - 1)));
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
            com.scwang.smartrefresh.layout.util.DesignUtil.a((View) getParent(), kernel, new com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener() {
                @Override
                public void a(boolean enableRefresh, boolean enableLoadMore) {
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
            header.a(isDragging, value / (float) headerHeight, value, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
        }
        if (value <= 0 && footer != null) {
            footer.a(isDragging, -value / (float) footerHeight, -value, footerHeight, (int) (footerHeight * (footerMaxDragRate - 1)));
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
            header.a(this, oldState, newState);
        }
        if (footer != null) {
            footer.a(this, oldState, newState);
        }
        if (multiListener != null) {
            multiListener.a(this, oldState, newState);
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
            return boundary.a(content);
        }
        return com.scwang.smartrefresh.layout.util.ScrollBoundaryUtil.a(content, point);
    }

    private boolean contentAtEnd(PointF point) {
        if (boundary != null) {
            return boundary.b(content);
        }
        return com.scwang.smartrefresh.layout.util.ScrollBoundaryUtil.a(content, point, loadMoreWhenContentNotFull);
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animSpinner(headerHeight, reboundDuration);
        if (header != null) {
            header.b(this, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
        }
        if (refreshListener != null) {
            refreshListener.a_(this);
        }
        if (multiListener != null) {
            multiListener.a_(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animSpinner(-footerHeight, reboundDuration);
        if (footer != null) {
            footer.b(this, footerHeight, (int) (footerHeight * (footerMaxDragRate - 1)));
        }
        if (loadMoreListener != null) {
            loadMoreListener.a(this);
        }
        if (multiListener != null) {
            multiListener.a(this);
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
                header.a(this, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
            }
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            if (footer != null) {
                footer.a(this, footerHeight, (int) (footerHeight * (footerMaxDragRate - 1)));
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

    private void finishRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) {
                    return;
                }
                setState(RefreshState.RefreshFinish);
                int hold = header != null ? header.a(SmartRefreshLayout.this, success) : 0;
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

    private void finishLoadMore(int delayed, final boolean success, final boolean noMore) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Loading) {
                    noMoreData = noMore;
                    return;
                }
                setState(RefreshState.LoadFinish);
                int hold = footer != null ? footer.a(SmartRefreshLayout.this, success) : 0;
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

    private boolean autoRefresh(int delayed, final int duration, final float rate) {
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
                    header.b(SmartRefreshLayout.this, headerHeight, (int) (headerHeight * (headerMaxDragRate - 1)));
                }
                if (refreshListener != null) {
                    refreshListener.a_(SmartRefreshLayout.this);
                }
                if (multiListener != null) {
                    multiListener.a_(SmartRefreshLayout.this);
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

    // ---- the names the app calls on SmartRefreshLayout itself ------------------------------

    /** Sets the load-more listener (and turns loading more on, unless the app turned it off). */
    public SmartRefreshLayout a(OnLoadMoreListener listener) {
        b(listener);
        return this;
    }

    /** Sets the refresh listener. */
    public SmartRefreshLayout a(OnRefreshListener listener) {
        b(listener);
        return this;
    }

    /** Turns loading more on or off. */
    public SmartRefreshLayout b(boolean enabled) {
        N(enabled);
        return this;
    }

    /** Turns refreshing on or off. */
    public SmartRefreshLayout c(boolean enabled) {
        A(enabled);
        return this;
    }

    /** Finishes the refresh now. */
    public SmartRefreshLayout k() {
        p();
        return this;
    }

    /** Finishes loading more now. */
    public SmartRefreshLayout l() {
        q();
        return this;
    }

    // ---- a.j -------------------------------------------------------------------------------

    /** Turns refreshing on or off. */
    @Override
    public RefreshLayout A(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** Whether the content moves down with the header. */
    @Override
    public RefreshLayout B(boolean enabled) {
        headerTranslationContent = enabled;
        return this;
    }

    /** Whether the content moves up with the footer. */
    @Override
    public RefreshLayout C(boolean enabled) {
        footerTranslationContent = enabled;
        return this;
    }

    /** Pure scroll mode: the content can be pulled both ways, but nothing refreshes or loads. */
    @Override
    public RefreshLayout D(boolean enabled) {
        pureScrollMode = enabled;
        return this;
    }

    /** Whether the content can be pulled (and springs back) where refreshing or loading is off. */
    @Override
    public RefreshLayout E(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    /** Whether the content takes no touches while refreshing. */
    @Override
    public RefreshLayout F(boolean enabled) {
        disableContentWhenRefresh = enabled;
        return this;
    }

    /** Whether the content takes no touches while loading more. */
    @Override
    public RefreshLayout G(boolean enabled) {
        disableContentWhenLoading = enabled;
        return this;
    }

    /** Whether loading more may start while the content does not fill the layout. */
    @Override
    public RefreshLayout H(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
        return this;
    }

    /** Whether the content scrolls on by the footer's height after more has loaded. */
    @Override
    public RefreshLayout I(boolean enabled) {
        scrollContentWhenLoaded = enabled;
        return this;
    }

    /** Marks that there is no more to load: pulling up no longer starts loading. */
    @Override
    public RefreshLayout J(boolean noMore) {
        noMoreData = noMore;
        return this;
    }

    /** Whether the content scrolls back by the header's height after a refresh. */
    @Override
    public RefreshLayout K(boolean enabled) {
        scrollContentWhenRefreshed = enabled;
        return this;
    }

    /** Whether loading more starts by itself when the content is scrolled to its end. */
    @Override
    public RefreshLayout L(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Whether a released over-scroll springs back with an animation (else it jumps back). */
    @Override
    public RefreshLayout M(boolean enabled) {
        overScrollBounce = enabled;
        return this;
    }

    /** Turns loading more on or off. */
    @Override
    public RefreshLayout N(boolean enabled) {
        enableLoadMore = enabled;
        loadMoreSetByApp = true;
        return this;
    }

    /** Sets the content view. */
    @Override
    public RefreshLayout a(@NonNull View refreshContent) {
        return a(refreshContent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public RefreshLayout a(@NonNull View refreshContent, int width, int height) {
        if (content != null) {
            removeView(content);
        }
        content = refreshContent;
        addView(refreshContent, Math.min(1, getChildCount()), new LayoutParams(width, height));
        return this;
    }

    /** Starts a refresh after delayed ms, pulling the header out over duration ms to rate times its height. */
    @Override
    public boolean a(int delayed, int duration, float dragRate) {
        return autoRefresh(delayed, duration, dragRate);
    }

    /** Finishes the refresh after delayed ms. */
    @Override
    public RefreshLayout b(int delayed, boolean success) {
        finishRefresh(delayed, success);
        return this;
    }

    /** Finishes loading more after delayed ms; noMoreData marks that nothing more can load. */
    @Override
    public RefreshLayout b(int delayed, boolean success, boolean noMoreData) {
        finishLoadMore(delayed, success, noMoreData);
        return this;
    }

    /** Sets the interpolator of the spring-back animation. */
    @Override
    public RefreshLayout b(@NonNull Interpolator interpolator) {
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
    public RefreshLayout b(ScrollBoundaryDecider decider) {
        boundary = decider;
        return this;
    }

    /** Sets the load-more listener (and turns loading more on, unless the app turned it off). */
    @Override
    public RefreshLayout b(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetByApp) {
            enableLoadMore = listener != null;
        }
        return this;
    }

    /** Sets a listener told of refreshes, loads and every state change. */
    @Override
    public RefreshLayout b(OnMultiPurposeListener listener) {
        multiListener = listener;
        return this;
    }

    /** Sets the refresh listener. */
    @Override
    public RefreshLayout b(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Sets one listener for both refreshing and loading more. */
    @Override
    public RefreshLayout b(com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener listener) {
        b((OnRefreshListener) listener);
        b((OnLoadMoreListener) listener);
        return this;
    }

    /** Sets the header's and footer's colours from colour resources. */
    @Override
    public RefreshLayout c(@ColorRes int... primaryColorIds) {
        int[] colors = new int[primaryColorIds.length];
        for (int n = 0; n < colors.length; n++) {
            colors[n] = ContextCompat.getColor(getContext(), primaryColorIds[n]);
        }
        return d(colors);
    }

    /** Sets the header's and footer's colours. */
    @Override
    public RefreshLayout d(@ColorInt int... primaryColors) {
        if (primaryColors.length == 0) {
            return this;
        }
        if (header != null) {
            header.a(primaryColors);
        } else if (headerView != null) {
            headerView.setBackgroundColor(primaryColors[0]);
        }
        if (footer != null) {
            footer.a(primaryColors);
        } else if (footerView != null) {
            footerView.setBackgroundColor(primaryColors[0]);
        }
        return this;
    }

    /** Starts a refresh after delayed ms. */
    @Override
    public boolean e(int delayed) {
        return autoRefresh(delayed, reboundDuration, 1f);
    }

    /** Finishes loading more after delayed ms. */
    @Override
    public RefreshLayout f(int delayed) {
        finishLoadMore(delayed, true, false);
        return this;
    }

    @Nullable
    @Override
    public RefreshFooter g() {
        return header instanceof RefreshFooter ? (RefreshFooter) header : null;
    }

    /** Finishes the refresh after delayed ms. */
    @Override
    public RefreshLayout g(int delayed) {
        finishRefresh(delayed, true);
        return this;
    }

    @Nullable
    @Override
    public RefreshHeader h() {
        return footer instanceof RefreshHeader ? (RefreshHeader) footer : null;
    }

    /** Sets the spring-back duration in ms. */
    @Override
    public RefreshLayout h(int duration) {
        reboundDuration = duration;
        return this;
    }

    @Override
    public RefreshState i() {
        return state;
    }

    /** Sets how far the content moves per pixel of finger movement. */
    @Override
    public RefreshLayout l(float rate) {
        dragRate = rate;
        return this;
    }

    /** Sets the share of the header's height past which a release refreshes. */
    @Override
    public RefreshLayout m(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    /** Sets how far the header can be pulled, in header heights. */
    @Override
    public RefreshLayout n(float rate) {
        headerMaxDragRate = rate;
        return this;
    }

    /** Starts a refresh now. */
    @Override
    public boolean n() {
        return autoRefresh(0, reboundDuration, 1f);
    }

    @Override
    public ViewGroup o() {
        return this;
    }

    /** Sets how far the footer can be pulled, in footer heights. */
    @Override
    public RefreshLayout o(float rate) {
        footerMaxDragRate = rate;
        return this;
    }

    /** Finishes the refresh now. */
    @Override
    public RefreshLayout p() {
        finishRefresh(0, true);
        return this;
    }

    /** Sets the share of the footer's height past which a release loads more. */
    @Override
    public RefreshLayout p(float rate) {
        footerTriggerRate = rate;
        return this;
    }

    /** Turns nested scrolling of the layout on or off. */
    @Override
    public RefreshLayout p(boolean enabled) {
        setNestedScrollingEnabled(enabled);
        return this;
    }

    /** Finishes loading more now. */
    @Override
    public RefreshLayout q() {
        finishLoadMore(0, true, false);
        return this;
    }

    /** Sets the header's height in dp. */
    @Override
    public RefreshLayout q(float heightDp) {
        headerHeight = dp(heightDp);
        headerInitialized = false;
        requestLayout();
        return this;
    }

    /** Finishes loading more now and marks that there is no more to load. */
    @Override
    public RefreshLayout r() {
        finishLoadMore(0, true, true);
        return this;
    }

    /** Sets the footer's height in dp. */
    @Override
    public RefreshLayout r(float heightDp) {
        footerHeight = dp(heightDp);
        footerInitialized = false;
        requestLayout();
        return this;
    }

    /** Moves the header's resting place down by insetDp. */
    @Override
    public RefreshLayout s(float insetDp) {
        headerInset = dp(insetDp);
        requestLayout();
        return this;
    }

    /** Moves the footer's resting place up by insetDp. */
    @Override
    public RefreshLayout t(float insetDp) {
        footerInset = dp(insetDp);
        requestLayout();
        return this;
    }

    /** Whether the footer stays shown below the content once there is no more to load. */
    @Override
    public RefreshLayout v(boolean enabled) {
        footerFollowWhenNoMoreData = enabled;
        return this;
    }

    /** Finishes loading more now. */
    @Override
    public RefreshLayout w(boolean success) {
        finishLoadMore(0, success, false);
        return this;
    }

    /** Finishes the refresh now. */
    @Override
    public RefreshLayout x(boolean success) {
        finishRefresh(0, success);
        return this;
    }

    /** Whether a header fixed behind the content shows only in the gap the pull opened. */
    @Override
    public RefreshLayout y(boolean enabled) {
        clipHeaderWhenFixedBehind = enabled;
        return this;
    }

    /** Whether a footer fixed behind the content shows only in the gap the pull opened. */
    @Override
    public RefreshLayout z(boolean enabled) {
        clipFooterWhenFixedBehind = enabled;
        return this;
    }

    // ---- a.i: what a header or footer may ask of the layout --------------------------------

    private class Kernel implements RefreshKernel {

        private final RefreshContent contentHolder = new RefreshContent() {
            @NonNull
            @Override
            public View a() {
                return content;
            }
        };

        /** Animates the spinner to endSpinner. */
        @Override
        public ValueAnimator a(int endSpinner) {
            return animSpinner(endSpinner, reboundDuration);
        }

        /** Moves the spinner to spinner at once. */
        @Override
        public RefreshKernel a(int value, boolean isDragging) {
            moveSpinner(value, isDragging);
            return this;
        }

        /** Measures the component again. */
        @Override
        public RefreshKernel a(@NonNull RefreshInternal component) {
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
        public RefreshKernel a(@NonNull RefreshInternal component, boolean request) {
            if (component == header) {
                headerNeedsTouch = request;
            } else if (component == footer) {
                footerNeedsTouch = request;
            }
            return this;
        }

        @Override
        public RefreshKernel a(@NonNull RefreshState newState) {
            setState(newState);
            return this;
        }

        /** Opens the header over the whole layout (or closes it). */
        @Override
        public RefreshKernel a(boolean open) {
            if (open) {
                setState(RefreshState.TwoLevel);
                animSpinner(getHeight(), reboundDuration);
            } else {
                c();
            }
            return this;
        }

        @NonNull
        @Override
        public RefreshLayout a() {
            return SmartRefreshLayout.this;
        }

        @NonNull
        @Override
        public RefreshContent b() {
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
        public RefreshKernel b(@NonNull RefreshInternal component, boolean translate) {
            if (component == header) {
                headerTranslationContent = translate;
            } else if (component == footer) {
                footerTranslationContent = translate;
            }
            return this;
        }

        /** Closes an opened header. */
        @Override
        public RefreshKernel c() {
            if (state == RefreshState.TwoLevel) {
                setState(RefreshState.None);
                animSpinner(0, reboundDuration);
            }
            return this;
        }
    }
}
