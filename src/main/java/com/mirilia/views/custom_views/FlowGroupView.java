/*
 * Measuring and layout walk the visible children in the same order with the same wrap test, so
 * onLayout places children where onMeasure counted them. onMeasure also records hasHiddenRows,
 * which the listener installed by setOnExpandClickListener reads, so the expand callback fires
 * only after a measure found rows past maxLines. Both passes cast child params to
 * MarginLayoutParams. addTag, setFlowMode and setOnMoreClickListener forward to addTagView,
 * setMode and setOnExpandClickListener.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;

/**
 * Lays its children out like words in a paragraph, in rows that wrap at its width, with spacing
 * pixels between them. Rows past maxLines are not shown; while some are hidden, a tap on the group
 * goes to the expand listener (which usually raises maxLines and adds the tags again). Mode 1
 * keeps everything on a single row.
 */
public class FlowGroupView extends ViewGroup {

    public static final int MODE_WRAP = 0;
    public static final int MODE_SINGLE_LINE = 1;

    private int spacing;
    private int maxLines = Integer.MAX_VALUE;
    private int mode = MODE_WRAP;
    private boolean hasHiddenRows;
    private OnClickListener expandListener;

    public FlowGroupView(Context context) {
        super(context);
    }

    public FlowGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a tag (a small framed text) for the text to the group.
     */
    public static void addTagView(Context context, String text, FlowGroupView group) {
        TextView tag = new TextView(context);
        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp; the 15-pixel right margin separates tags on top of any
        // spacing.
        params.setMargins(0, 5, 15, 5);
        tag.setLayoutParams(params);
        tag.setBackgroundResource(R.drawable.sl_shape_textback);
        tag.setTextColor(context.getResources().getColor(R.color.nearby_text_color));
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tag.setGravity(Gravity.CENTER);
        tag.setSingleLine(true);
        tag.setEllipsize(TextUtils.TruncateAt.END);
        tag.setText(text);
        group.addView(tag);
    }

    public static void addTag(Context context, String text, FlowGroupView group) {
        addTagView(context, text, group);
    }

    public void setSpacing(int spacing) {
        // Each setter asks for a new measure, since row breaks and hasHiddenRows depend on these
        // values.
        this.spacing = spacing;
        requestLayout();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setFlowMode(int mode) {
        setMode(mode);
    }

    public void setOnExpandClickListener(OnClickListener listener) {
        expandListener = listener;
        // Replaces any click listener set on the group; taps while every row fits do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasHiddenRows && expandListener != null) {
                    expandListener.onClick(v);
                }
            }
        });
    }

    public void setOnMoreClickListener(OnClickListener listener) {
        setOnExpandClickListener(listener);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Other params are converted through generateLayoutParams when a child is added, so the
        // casts in onMeasure and onLayout hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width there is no limit to wrap at, so every child stays on one row
        // and the width becomes that row plus padding.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int available = widthSize - getPaddingLeft() - getPaddingRight();
        int rows = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        hasHiddenRows = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the full width with nothing used, so a child may be as
            // wide as the group and then takes a row alone.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example with 100 pixels available, spacing 10 and widths 40, 40, 30: 40 opens row 1,
            // 40 + 10 + 40 = 90 fits, and 90 + 10 + 30 = 130 starts row 2, adding row 1's height
            // plus 10 and recording 90 as widest.
            boolean newRow = rows == 0 || (mode != MODE_SINGLE_LINE && !unbounded && rowWidth + spacing + w > available);
            if (newRow) {
                if (rows > 0) {
                    height += rowHeight + spacing;
                    widest = Math.max(widest, rowWidth);
                }
                rows++;
                rowWidth = w;
                rowHeight = h;
            } else {
                rowWidth += spacing + w;
                rowHeight = Math.max(rowHeight, h);
            }
            // Continuing with maxLines 1: rows reaches 2 and is set back to 1, and height ends as
            // row 1's height alone; later children are not measured.
            if (rows > maxLines) {
                hasHiddenRows = true;
                rows = maxLines;
                // The row just started is not shown, nor the spacing above it.
                height -= spacing;
                rowHeight = 0;
                break;
            }
        }
        if (rows > 0) {
            height += rowHeight;
            widest = Math.max(widest, rowWidth);
        }
        // In bounded modes the group takes the whole offered width, not the width of its rows.
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : widthSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rows = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x already includes earlier children and spacing of this row, so this matches
            // rowWidth + spacing + w > available in onMeasure.
            boolean newRow = rows == 0 || (mode != MODE_SINGLE_LINE && x + spacing + w > right);
            if (newRow) {
                if (rows > 0) {
                    y += rowHeight + spacing;
                }
                rows++;
                x = left;
                rowHeight = h;
            } else {
                x += spacing;
                rowHeight = Math.max(rowHeight, h);
            }
            // Unlike onMeasure the loop goes on through every child, so each hidden one gets the
            // empty rectangle.
            if (rows > maxLines) {
                // Rows past the limit are laid out outside the group, so they are not seen.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            // x moves past the child's margin box; spacing for the next child is added only when
            // it joins this row.
            x += w;
        }
    }
}
