/*
 * Tag views are TextViews built from TagItems, each with a pressed/normal background and a click
 * handler that carries its list index. onMeasure and onLayout run the same wrapping walk over the
 * children: a tag moves to a new line when it would pass the right edge, unless it is first on its
 * line. Margin setters request a new layout. Text padding setters only change fields that
 * createTagView reads, so they affect tag views built after the call.
 */
package com.mirilia.views.custom_views.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out left to right, wrapping to a new line when a line is full. getTags() is the live
 * list: addTag adds a tag and its view at once; refresh/drawTags rebuild all views from the list,
 * so children stay in the list's order. Spacings are in dp.
 */
public class TagView extends ViewGroup {

    /**
     * This is the same object getTags() returns; edits made directly to it show only after refresh
     * or drawTags.
     */
    private final List<TagItem> tags = new ArrayList<TagItem>();
    private TagClickListener listener;
    private float tagMargin = 5f;
    private float lineMargin = 5f;
    private float itemMargin = 0f;
    /**
     * Text padding inside each tag, in dp, read when a tag view is created.
     */
    private float paddingLeft = 6f;
    private float paddingTop = 2f;
    private float paddingRight = 6f;
    private float paddingBottom = 2f;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<TagItem> getTags() {
        return tags;
    }

    public void setOnTagClickListener(TagClickListener listener) {
        this.listener = listener;
    }

    public void addTag(TagItem tag) {
        tags.add(tag);
        // The new tag's index is the last one, and it is fixed into its click handler.
        addView(createTagView(tag, tags.size() - 1));
    }

    /** Removes the tag at this position of getTags() and its view. */
    public void removeTag(int position) {
        if (position >= 0 && position < tags.size()) {
            tags.remove(position);
            // A full rebuild renumbers the positions that the remaining click handlers report;
            // removing only one view would leave later tags reporting their old indices.
            drawTags();
        }
    }

    /** Rebuilds the views from getTags(). */
    public void drawTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            addView(createTagView(tags.get(i), i));
        }
    }

    public void refresh() {
        drawTags();
    }

    /** Space between two tags on a line. */
    public void setTagMargin(float tagMargin) {
        this.tagMargin = tagMargin;
        requestLayout();
    }

    /** Same as setTagMargin. */
    public void setHorizontalSpacing(float spacing) {
        setTagMargin(spacing);
    }

    /** Space between two lines. */
    public void setLineMargin(float lineMargin) {
        this.lineMargin = lineMargin;
        requestLayout();
    }

    /** Same as setLineMargin. */
    public void setVerticalSpacing(float spacing) {
        setLineMargin(spacing);
    }

    /** Same as setLineMargin. */
    public void setLineSpacing(float spacing) {
        setLineMargin(spacing);
    }

    /** Space around every tag, added to the tag and line margins. */
    public void setItemMargin(float itemMargin) {
        this.itemMargin = itemMargin;
        requestLayout();
    }

    public void setTextPaddingLeft(float padding) {
        this.paddingLeft = padding;
    }

    public void setTextPaddingTop(float padding) {
        this.paddingTop = padding;
    }

    public void setTextPaddingRight(float padding) {
        this.paddingRight = padding;
    }

    public void setTextPaddingBottom(float padding) {
        this.paddingBottom = padding;
    }

    /** Left and right text padding. */
    public void setItemPaddingHorizontal(float padding) {
        this.paddingLeft = padding;
        this.paddingRight = padding;
    }

    /** Top and bottom text padding. */
    public void setItemPaddingVertical(float padding) {
        this.paddingTop = padding;
        this.paddingBottom = padding;
    }

    /**
     * The cast truncates: 5 dp at density 1.5 is 7.5 px and gives 7.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private View createTagView(final TagItem tag, final int position) {
        TextView view = new TextView(getContext());
        view.setText(tag.text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.textSize);
        int textColor = tag.textColor != 0 ? tag.textColor : (tag.color != 0 ? tag.color : Color.DKGRAY);
        // A selected tag is inverted: white text, and its text colour becomes the fill.
        view.setTextColor(tag.selected ? Color.WHITE : textColor);
        view.setPadding(dp(paddingLeft), dp(paddingTop + tag.topBottomMargin), dp(paddingRight),
                dp(paddingBottom + tag.topBottomMargin));
        // radius wins over cornerRadius when it is positive.
        float radius = dp(tag.radius > 0 ? tag.radius : tag.cornerRadius);
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(radius);
        int background = tag.selected ? textColor : tag.backgroundColor;
        normal.setColor(background != 0 ? background : Color.parseColor("#EEEEEE"));
        // secondStyle drops the 1 dp border even when borderColor is set.
        if (!tag.secondStyle && tag.borderColor != 0) {
            normal.setStroke(dp(1), tag.borderColor);
        }
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(radius);
        pressed.setColor(tag.pressedColor != 0 ? tag.pressedColor : Color.LTGRAY);
        StateListDrawable states = new StateListDrawable();
        // Pressed goes first because a StateListDrawable uses the first matching entry, and the
        // empty state set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        view.setBackground(states);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(tag, position);
                }
            }
        });
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit nothing wraps, and all tags share one line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        // Item margin lies on both sides of each tag, so it counts twice in every gap.
        int hGap = dp(tagMargin + 2 * itemMargin);
        int vGap = dp(lineMargin + 2 * itemMargin);
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST the line width keeps a single long tag from being wider than a line.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), unbounded
                            ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // x already includes the gap after the previous tag. With line width 300, gap 10 and
            // tags of 120, 120 and 80, x goes 0, 130, 260; 260 + 80 > 300 puts the third tag on a
            // new line. The x > 0 test keeps a too-wide first tag from leaving an empty line.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                height += lineHeight + vGap;
                x = 0;
                lineHeight = 0;
            }
            x += w + hGap;
            // Measured without the trailing gap, so the widest line counts its tags plus only the
            // gaps between them.
            widest = Math.max(widest, x - hGap);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // A bounded width takes the whole offered size, not the widest line.
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right edge in this view's own coordinates. Since x starts at the left
        // padding, x + w > maxRight is the same test as in onMeasure when the laid-out width
        // equals the measured one.
        int maxRight = r - l - getPaddingRight();
        int hGap = dp(tagMargin + 2 * itemMargin);
        int vGap = dp(lineMargin + 2 * itemMargin);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + vGap;
                lineHeight = 0;
            }
            // Tags sit at the top of their line; shorter ones are not centred.
            child.layout(x, y, x + w, y + h);
            x += w + hGap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
