/*
 * A configurable toolbar view that inflates a layout holding left, center and right containers
 * plus a divider line, then fills those containers from XML attributes while it is being built.
 * Every constructor runs initViews, readAttributes and setupClickListeners in that order: the
 * containers must exist before attributes fill them, and listeners are attached only to containers
 * that already have children. The left side can be one image, one text, or two images (back and
 * close), the right side one image or one text, and the center a single line of text. Taps are
 * forwarded to one ToolbarListener, which is read at click time, so it can be set after
 * construction.
 */
package com.mirilia.views.common.toolbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;

public class AppWebToolbar extends LinearLayout {
    private View rootView;
    private View dividerLine;
    private LinearLayout leftContainer;
    private LinearLayout centerContainer;
    private LinearLayout rightContainer;
    private boolean showDivider;
    private boolean showRight;//是否显示右侧布局
    private String rightLabel;//右侧布局文字
    private float rightTextSize;//右侧布局文字字体
    private int rightTextColor;//右侧布局文字颜色
    private int rightType;//右侧布局的类型: 0-图片icon 1-文字
    private Drawable rightIcon;//右侧布局的图片
    private boolean showLeft;//是否显示左侧布局
    private String leftLabel;//左侧布局文字
    private float leftTextSize;//左侧布局文字字体
    private int leftTextColor;//左侧布局文字颜色
    private int leftType;//左侧布局的类型: 0-图片icon 1-文字 2-特殊：icon + 图片icon(底层首页关闭按钮)
    private Drawable leftIcon;//左侧布局图片
    private Drawable leftCloseIcon;//左侧关闭图片，只有左侧布局为特殊类型leftType = 2时使用
    private boolean showCenter;//是否显示中间布局
    private String centerLabel;//中间布局文字
    private float centerTextSize;//中间布局文字字体大小
    private int centerTextColor;//中间布局文字颜色
    private TextView leftText;
    private TextView centerText;
    private TextView rightText;

    private ToolbarListener clickListener;

    /**
     * These values match the integers read from the left and right type attributes; the left side
     * accepts all three, the right side only image and text.
     */
    private final int typeImage = 0;
    private final int typeText = 1;
    private final int typeDoubleImage = 2;

    public AppWebToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
        readAttributes(context, attrs);
        setupClickListeners();
    }

    public AppWebToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
        readAttributes(context, attrs);
        setupClickListeners();
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, so this constructor can
     * only be used on Lollipop and later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppWebToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        readAttributes(context, attrs);
        setupClickListeners();
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's views to the toolbar and returns
        // the toolbar itself, so rootView is this view and setting its background colors the whole
        // toolbar.
        rootView = LayoutInflater.from(context).inflate(R.layout.ic_public_app_web_toolbar_relative, this);
        dividerLine = rootView.findViewById(R.id.view_public_app_toolbar_divider_line);
        rightContainer = (LinearLayout) rootView.findViewById(R.id.layout_ic_public_app_toolbar_right);
        leftContainer = (LinearLayout) rootView.findViewById(R.id.layout_ic_public_app_toolbar_left);
        centerContainer = (LinearLayout) rootView.findViewById(R.id.layout_ic_public_app_toolbar_center);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The numbers passed to the getters below are positions in R.styleable.AppToolbar, not
        // attribute ids, so they must follow that array's order; each getter falls back to its
        // default when the attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AppToolbar);
        rootView.setBackgroundColor(array.getColor(0, context.getResources().getColor(R.color.c_bg_ffffff)));
        dividerLine.setBackgroundColor(array.getColor(1, context.getResources().getColor(R.color.c_bg_dcdcdc)));

        // All three sides default to hidden; a hidden side's fields stay at their defaults and its
        // container gets no children, so no click listener is attached to it.
        showRight = array.getBoolean(18, false);
        showLeft = array.getBoolean(17, false);
        showCenter = array.getBoolean(16, false);

        if (showCenter) {
            // getDimension returns pixels, and the 17sp default is converted the same way; with a
            // scaledDensity of 2.0 it becomes 34px, which is why the views later set sizes with
            // COMPLEX_UNIT_PX.
            centerTextSize = array.getDimension(10, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
            centerLabel = array.getString(13);
            centerTextColor = array.getColor(7, getResources().getColor(kankan.wheel.R.color.black));
            setupCenterView(context);
        }

        if (showLeft) {
            // The type defaults to image. A value outside 0 to 2 sets no icon or label, and
            // setupLeftView then adds nothing, so the left side stays empty and unclickable.
            leftType = array.getInt(2, 0);
            if (leftType == typeImage) {//图片
                leftIcon = array.getDrawable(4);
                if (leftIcon == null) {
                    leftIcon = context.getResources().getDrawable(R.drawable.ic_common_tool_bar_back);
                }
            } else if (leftType == typeText) {//文字
                leftLabel = array.getString(14);
                leftTextColor = array.getColor(8, getResources().getColor(kankan.wheel.R.color.black));
                leftTextSize = array.getDimension(11, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
            } else if (leftType == typeDoubleImage) {//双张图片
                // The double-image type falls back to built-in back and close drawables, so both
                // image views always get a picture.
                leftIcon = array.getDrawable(4);
                if (leftIcon == null) {
                    leftIcon = context.getResources().getDrawable(R.drawable.ic_common_tool_bar_back);
                }
                leftCloseIcon = array.getDrawable(5);
                if (leftCloseIcon == null) {
                    leftCloseIcon = context.getResources().getDrawable(R.drawable.ic_common_tool_bar_close);
                }
            }
            setupLeftView(context, leftType);
        }

        if (showRight ) {
            // Unlike the left side, a right image has no fallback drawable. An empty ImageView is
            // still added, so the right container remains tappable.
            rightType = array.getInt(3, 0);
            if (rightType == typeImage ) {//图片
                rightIcon = array.getDrawable(6);
            } else if (rightType == typeText) {//文字
                rightLabel = array.getString(15);
                rightTextColor = array.getColor(9, getResources().getColor(kankan.wheel.R.color.black));
                rightTextSize = array.getDimension(12, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
            }
            setupRightView(context, rightType);
        }
        // Recycled only after every read, because the TypedArray must not be used once returned.
        array.recycle();
    }

    private void setupLeftView(Context context, int type) {
        // Clearing first keeps the container's children limited to what this call adds, which
        // setupClickListeners depends on when it indexes children.
        leftContainer.removeAllViews();
        if (type == typeImage) {
            ImageView imageView = new ImageView(context);
            if (leftIcon != null) {
                imageView.setImageDrawable(leftIcon);
            }
            leftContainer.addView(imageView);
        } else if (type == typeText) {
            leftText = new TextView(context);
            if (!TextUtils.isEmpty(leftLabel)) {
                leftText.setText(leftLabel);
            }
            // leftTextSize is already in pixels from getDimension, so it is applied as PX to avoid
            // scaling it a second time.
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
            leftText.setTextColor(leftTextColor);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            leftText.setLayoutParams(params);
            leftContainer.addView(leftText);
        } else if (type == typeDoubleImage) {

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels (15px on each side, not dp), and the same params object
            // is given to both images, so they share the spacing.
            params.setMargins(15, 0, 15, 0);

            ImageView leftImageView = new ImageView(context);
            if (leftIcon != null) {
                leftImageView.setImageDrawable(leftIcon);
            }
            leftImageView.setLayoutParams(params);

            // The back image is added first and the close image second. setupClickListeners binds
            // back to child 0 and close to child 1, so this order must be kept.
            leftContainer.addView(leftImageView);

            ImageView leftCloseImageView = new ImageView(context);
            if (leftCloseIcon != null) {
                leftCloseImageView.setImageDrawable(leftCloseIcon);
            }
            leftCloseImageView.setLayoutParams(params);
            leftContainer.addView(leftCloseImageView);
        }
    }

    private void setupRightView(Context context, int type) {
        rightContainer.removeAllViews();
        if (type == typeImage){
            ImageView imageView = new ImageView(context);
            if (rightIcon != null) {
                imageView.setImageDrawable(rightIcon);
            }
            rightContainer.addView(imageView);
        } else if (type == typeText) {
            rightText = new TextView(context);
            if (!TextUtils.isEmpty(rightLabel)) {
                rightText.setText(rightLabel);
            }
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            rightText.setTextColor(rightTextColor);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            rightText.setLayoutParams(params);
            rightContainer.addView(rightText);
        }
    }

    private void setupCenterView(Context context) {
        centerContainer.removeAllViews();
        centerText = new TextView(context);
        if (!TextUtils.isEmpty(centerLabel)) {
            centerText.setText(centerLabel);
        }
        // The title stays on one line, is cut with an ellipsis, and is capped at half the screen
        // width; on a 1080px-wide screen the limit is 540px.
        centerText.setMaxLines(1);
        centerText.setEllipsize(TextUtils.TruncateAt.END);
        final int width = getResources().getDisplayMetrics().widthPixels;
        centerText.setMaxWidth(Math.round(width*0.5f));
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
        centerText.setTextColor(centerTextColor);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        centerText.setLayoutParams(params);
        centerContainer.addView(centerText);
    }

    /**
     * Each of these getters returns null unless that side was built as text: the center only when
     * shown, and left or right only for the text type.
     */
    public TextView getCenterText() {
        return centerText;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getRightText() {
        return rightText;
    }

    private void setupClickListeners() {

        if (leftContainer.getChildCount() > 0) {
            // With two images, each child gets its own listener, so back and close are told apart.
            // In the other cases the whole container is the tap target.
            if (leftType == typeDoubleImage) {
                leftContainer.getChildAt(0).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onBackClick();
                        }
                    }
                });
                leftContainer.getChildAt(1).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onCloseClick();
                        }
                    }
                });
            } else {
                // The listener is set on the container rather than its child, so a tap anywhere in
                // the left area counts as back.
                leftContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onBackClick();
                        }
                    }
                });
            }
        }

        if (centerContainer.getChildCount() > 0) {
            centerContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onCenterClick();
                    }
                }
            });
        }

        if (rightContainer.getChildCount() > 0) {
            rightContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onRightClick();
                    }
                }
            });
        }
    }

    /**
     * The listener can be replaced or set to null at any time; with null, taps are ignored.
     */
    public void setClickListener(ToolbarListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * onCloseClick fires only for the double-image left type, and onCenterClick only when the
     * center text is shown.
     */
    public interface ToolbarListener {
        void onBackClick();

        void onCloseClick();

        void onRightClick();

        void onCenterClick();
    }

}
