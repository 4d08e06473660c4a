/*
 * Stand-in for android-wheel (kankan.wheel.widget.WheelView), which no registry here serves. A plain
 * vertical wheel: it shows a few items of its adapter around the current one, which sits between two lines
 * in the middle. Dragging scrolls it item by item, releasing settles on the nearest item, a tap above or
 * below the middle steps to that item; each change of the current item is told to the changing listeners.
 * A cyclic wheel runs on from its last item to its first.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    /** Where the wheel stands among wheels side by side: a line parts it from the wheel on its right. */
    public enum Position {
        LEFT, MIDDLE, RIGHT
    }

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private Position position = Position.MIDDLE;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final LinearLayout itemParent;
    private final List<View> cachedViews = new ArrayList<View>();
    private final Paint linePaint = new Paint();
    private final int defaultItemHeight;
    private final int touchSlop;

    private int scrollOffset;
    private float lastY;
    private float downY;
    private boolean dragging;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            cachedViews.clear();
            setCurrentItem(currentItem);
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemParent = new LinearLayout(context);
        defaultItemHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(0xFF999999);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        cachedViews.clear();
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Makes index the current item (wrapped round on a cyclic wheel, else kept in range). */
    public void setCurrentItem(int index, boolean animated) {
        // The animated flag is ignored in this stub, which always moves to the item at once;
        // android-wheel scrolls to it when the flag is true.
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            // On a wheel that does not wrap, an out-of-range index is clamped to the first or last
            // item here, while android-wheel ignores such a call and keeps the current item.
            index = Math.max(0, Math.min(count - 1, index));
        }
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setPosition(Position position) {
        this.position = position;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The view of item index, measured to the wheel's width. */
    private View itemView(int index, int slot, int width) {
        View cached = slot < cachedViews.size() ? cachedViews.get(slot) : null;
        View view = adapter.getItem(index, cached, itemParent);
        if (view == null) {
            return null;
        }
        while (cachedViews.size() <= slot) {
            cachedViews.add(null);
        }
        cachedViews.set(slot, view);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private int itemHeight() {
        if (itemsCount() == 0) {
            return defaultItemHeight;
        }
        View first = itemView(currentItem, 0, Math.max(getWidth(), 1));
        return first == null ? defaultItemHeight : Math.max(first.getMeasuredHeight(), defaultItemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int widest = 0;
            int count = Math.min(itemsCount(), 50);
            for (int n = 0; n < count; n++) {
                View view = adapter.getItem(n, null, itemParent);
                if (view != null) {
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    widest = Math.max(widest, view.getMeasuredWidth());
                }
            }
            widest += getPaddingLeft() + getPaddingRight();
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(widest, width) : widest;
        }
        int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        int itemHeight = itemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerTop = (getHeight() - itemHeight) / 2;
        if (count > 0 && width > 0) {
            int half = VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (cyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                View view = itemView(index, i + half, width);
                if (view == null) {
                    continue;
                }
                canvas.save();
                canvas.translate(getPaddingLeft(), centerTop + i * itemHeight + scrollOffset
                        + (itemHeight - view.getMeasuredHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
        if (position != Position.RIGHT) {
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(), linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        int itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollItems((int) (event.getY() - lastY), itemHeight);
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // settle on the nearest item
                    if (scrollOffset > itemHeight / 2) {
                        setCurrentItem(currentItem - 1);
                    } else if (scrollOffset < -itemHeight / 2) {
                        setCurrentItem(currentItem + 1);
                    }
                } else {
                    int steps = (int) Math.floor((event.getY() - (getHeight() - itemHeight) / 2f) / itemHeight);
                    setCurrentItem(currentItem + steps, true);
                }
                scrollOffset = 0;
                dragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Moves the items by dy pixels, stepping the current item each time they pass half an item. */
    private void scrollItems(int dy, int itemHeight) {
        int offset = scrollOffset + dy;
        int count = itemsCount();
        while (offset > itemHeight / 2 && (cyclic || currentItem > 0)) {
            setCurrentItem(currentItem - 1);
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
            setCurrentItem(currentItem + 1);
            offset += itemHeight;
        }
        // at either end of a wheel that does not wrap, it moves at most half an item further
        scrollOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
        invalidate();
    }
}
