package com.mirilia.views.common.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;

/**
 * Title bar of the app's screens: a back slot on the left, the title in the middle and an
 * optional right slot (an icon or a text). The look comes from the R.styleable.AppToolbar
 * attributes, read at the same indices as AppWebToolbar; without attributes the bar shows the
 * back icon and an empty title. Taps go to the ToolbarListener; without one, back finishes the
 * screen.
 */
public class AppToolbar extends RelativeLayout {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_TEXT = 1;

    private LinearLayout leftLayout;
    private LinearLayout centerLayout;
    private LinearLayout rightLayout;
    private TextView titleView;
    private View rightView;
    private View dividerLine;

    private ToolbarListener toolbarListener;

    public AppToolbar(Context context) {
        this(context, null);
    }

    public AppToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildViews(context);
        readAttributes(context, attrs);
        setupClickListeners();
    }

    private void buildViews(Context context) {
        setMinimumHeight(dp(48));
        int sidePadding = dp(12);

        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(sidePadding, 0, sidePadding, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftParams);

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(sidePadding, 0, sidePadding, 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);

        centerLayout = new LinearLayout(context);
        centerLayout.setGravity(Gravity.CENTER);
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerLayout, centerParams);

        titleView = new TextView(context);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Half the screen width at most, so a long title never runs under the side slots.
        titleView.setMaxWidth(getResources().getDisplayMetrics().widthPixels / 2);
        titleView.setGravity(Gravity.CENTER);
        centerLayout.addView(titleView);

        dividerLine = new View(context);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(dividerLine, dividerParams);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The numeric arguments are positional indices into R.styleable.AppToolbar, the same ones
        // AppWebToolbar reads.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AppToolbar);
        setBackgroundColor(array.getColor(0, getResources().getColor(R.color.c_bg_ffffff)));
        dividerLine.setBackgroundColor(array.getColor(1, getResources().getColor(R.color.c_bg_dcdcdc)));
        int textColor = getResources().getColor(kankan.wheel.R.color.black);

        titleView.setVisibility(array.getBoolean(16, true) ? VISIBLE : GONE);
        titleView.setText(array.getString(13));
        titleView.setTextColor(array.getColor(7, textColor));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(10, sp(17)));

        if (array.getBoolean(17, true)) {
            if (array.getInt(2, TYPE_IMAGE) == TYPE_TEXT) {
                leftLayout.addView(textSlot(context, array.getString(14), array.getColor(8, textColor),
                        array.getDimension(11, sp(15))));
            } else {
                Drawable icon = array.getDrawable(4);
                leftLayout.addView(imageSlot(context, icon != null ? icon
                        : getResources().getDrawable(R.drawable.ic_common_tool_bar_back)));
            }
        }

        if (array.getBoolean(18, false)) {
            if (array.getInt(3, TYPE_IMAGE) == TYPE_TEXT) {
                rightView = textSlot(context, array.getString(15), array.getColor(9, textColor),
                        array.getDimension(12, sp(15)));
            } else {
                rightView = imageSlot(context, array.getDrawable(6));
            }
            rightLayout.addView(rightView);
        }
        array.recycle();
    }

    private ImageView imageSlot(Context context, Drawable icon) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(icon);
        return imageView;
    }

    private TextView textSlot(Context context, String label, int color, float sizePx) {
        TextView textView = new TextView(context);
        textView.setText(label);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap_content bar is its minimum height: the slots fill the bar and the divider sits at
        // its bottom, so they would otherwise stretch it to all the room it is offered.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setupClickListeners() {
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolbarListener != null) {
                    toolbarListener.onBackClick();
                } else {
                    Activity activity = findActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        centerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolbarListener != null) {
                    toolbarListener.onTitleClick();
                }
            }
        });
        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolbarListener != null) {
                    toolbarListener.onRightClick();
                }
            }
        });
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Shows the back icon and the title when the layout switched them off, and drops any
     * listener, so back finishes the screen.
     */
    public void initDefault() {
        if (leftLayout.getChildCount() == 0) {
            leftLayout.addView(imageSlot(getContext(), getResources().getDrawable(R.drawable.ic_common_tool_bar_back)));
        }
        leftLayout.setVisibility(VISIBLE);
        titleView.setVisibility(VISIBLE);
        toolbarListener = null;
    }

    public void initDefaultStyle() {
        initDefault();
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * The right icon or text; null when the layout shows no right slot.
     */
    public View getRightView() {
        return rightView;
    }

    /**
     * The left slot; its first child is the back icon (or text).
     */
    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    /**
     * View.VISIBLE, INVISIBLE or GONE for the back slot; a hidden slot takes no taps.
     */
    public void setBackVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    public void setToolbarListener(ToolbarListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public interface ToolbarListener {
        void onBackClick();

        void onTitleClick();

        void onRightClick();
    }
}
