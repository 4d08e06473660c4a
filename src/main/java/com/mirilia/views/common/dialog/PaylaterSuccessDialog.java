/*
 * Shows a full-width, centered success dialog that cannot be cancelled. Its title, when one is
 * given, is set in onCreate. onCreate, which Dialog runs on the first show() or create(), looks up
 * the views and paints the title and comment text with a vertical gradient. Before that, the view
 * getters return null and setOkButton fails. Callers then fill in the message through
 * getMessageView and wire the OK button.
 */
package com.mirilia.views.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.activity.R;

public class PaylaterSuccessDialog extends Dialog {

    private TextView titleView;
    private Button okButton;
    /**
     * onCreate casts this to read the display width, so it must be an Activity.
     */
    private Context context;
    private TextView messageView;
    private View dividerView, bodyLayout;
    private String title, extraText;
    private TextView commentView;

    private boolean isPending = false;
    private boolean isShown = false;

    public PaylaterSuccessDialog(Context context, String title) {
        super(context, R.style.Theme_UniversalDialogStyle);
        this.context = context;
        // Kept until onCreate. A null or empty title leaves the layout's default title text.
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cashier_paylater_success);
        initViews();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lay = mWindow.getAttributes();
        Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        lay.width = mDisplay.getWidth();
        lay.gravity = Gravity.CENTER;
        mWindow.setAttributes(lay);
    }

    private void initViews() {
        dividerView = findViewById(R.id.view_common_dialog_universal_divider_line);
        bodyLayout = findViewById(R.id.layout_common_dialog_universal_body);
        titleView = (TextView) findViewById(R.id.tv_common_dialog_universal_title);
        messageView = (TextView) findViewById(R.id.tv_common_dialog_universal_content);
        okButton = (Button) findViewById(R.id.btn_common_dialog_ok);
        commentView = (TextView) findViewById(R.id.commeney_tv);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Runs after the title text is set. Each gradient's height is fixed by the view's text
        // size at this moment, so a text size changed later keeps the old gradient height.
        applyGradient(commentView);
        applyGradient(titleView);
    }

    /**
     * Empty text keeps the layout's label, and a textColor of 0 keeps its color, since resource id
     * 0 is never valid. The listener is replaced every time, null included. The shorter overloads
     * pass null and 0.
     */
    public void setOkButton(String text, @ColorRes int textColor,
                            View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {
            okButton.setText(text);
        }
        if (textColor != 0) {
            okButton.setTextColor(context.getResources().getColor(textColor));
        }
        okButton.setOnClickListener(onClickListener);
    }

    public void setOkButton(View.OnClickListener onClickListener) {
        setOkButton(null, 0, onClickListener);
    }

    public void setOkButton(String text, View.OnClickListener onClickListener) {
        setOkButton(text, 0, onClickListener);
    }

    public void setSecondaryButton(String text, int textColor,
                                   View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {

        }
    }

    public void setSecondaryButton(String text, View.OnClickListener onClickListener) {
        setSecondaryButton(text, 0, onClickListener);
    }

    public void setSecondaryButton(View.OnClickListener onClickListener) {
        setSecondaryButton(null, 0, onClickListener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Changes only what getTitleView and setTitleVisibility act on; the shown view and its
     * gradient stay as they are.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setMessageView(TextView messageView) {
        this.messageView = messageView;
    }

    public void setTitleVisibility(int visible) {
        titleView.setVisibility(visible);
    }

    /**
     * Applies the span to indices 6 up to length minus 7, so a 20-character string gets indices 6
     * to 12. Strings under 13 characters put the end before the start, which setSpan rejects with
     * an exception. LinkMovementMethod lets the span receive taps.
     */
    private void setLinkText(TextView miriliaTextContent, String link) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(link);
        ssb.setSpan(new PaylaterLinkSpan(0), 6, link.length() - 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        miriliaTextContent.setMovementMethod(LinkMovementMethod.getInstance());
        miriliaTextContent.setText(ssb);
    }

    /**
     * Vertical two-color gradient on the view's paint from y 0 to y equal to the text size, for
     * example 0 to 48 px at a 48 px size. CLAMP holds the end colors beyond that range.
     */
    private void applyGradient(TextView textView) {
        Shader textShader = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(),
                new int[]{0xffebcd95, 0xffc9a669},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);
        textView.invalidate();
    }


    /**
     * Draws its range in a fixed color with no underline over a white background, replacing
     * ClickableSpan's default link look.
     */
    class PaylaterLinkSpan extends ClickableSpan {

        private int styleIndex;

        public PaylaterLinkSpan(int styleIndex) {
            this.styleIndex = styleIndex;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#e44445"));
            ds.setUnderlineText(false); //去掉下划线
            ds.bgColor = Color.WHITE;   //设置背景色
        }

        @Override
        public void onClick(@NonNull View widget) {
        }
    }
}
