/*
 * Shows a full-width, centered result dialog that cannot be cancelled, with a title, a message, an
 * OK button and a dismiss button. The constructor only stores the context. Views are looked up in
 * onCreate, which Dialog runs on the first show() or create(), so until then the getters return
 * null and the setters fail. Callers fill in text through the exposed title and message views and
 * attach listeners with the button setters.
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

public class ExamineFailDialog extends Dialog {

    private TextView titleView;
    private Button okButton, dismissButton;
    /**
     * onCreate casts this to read the display width, so it must be an Activity.
     */
    private Context context;
    private TextView messageView;
    private View dividerView, bodyLayout;
    private String reason, detail;
    private TextView commentView;

    private boolean isRetry = false;
    private boolean isCanceled = false;

    public ExamineFailDialog(Context context) {
        super(context, R.style.Theme_UniversalDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_examine_fail);
        initViews();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lay = mWindow.getAttributes();
        Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        // The width is the full display width in pixels, and the window is centered.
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
        dismissButton = (Button) findViewById(R.id.btn_dissmiss);
        commentView = (TextView) findViewById(R.id.commeney_tv);
    }

    /**
     * Empty text keeps the layout's label, and a textColor of 0 keeps its color, since resource id
     * 0 is never valid. The listener is set in every case, null included.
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

    public void setDismissButton(String text, int textColor,
                                 View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {

        }
        dismissButton.setOnClickListener(onClickListener);
    }

    public void setDismissButton(String text, View.OnClickListener onClickListener) {
        setDismissButton(text, 0, onClickListener);
    }

    public void setDismissButton(View.OnClickListener onClickListener) {
        setDismissButton(null, 0, onClickListener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Only replaces the field that getTitleView and setTitleVisibility use; the view shown in the
     * layout is not swapped.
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
     * Applies the span to characters from index 6 up to length minus 7. For a 20-character string
     * that is indices 6 to 12. The string needs at least 13 characters, or the end falls before
     * the start and setSpan throws; at exactly 13 the span is empty. LinkMovementMethod is what
     * lets the span receive taps.
     */
    private void setLinkText(TextView miriliaTextContent, String link) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(link);
        ssb.setSpan(new ExamineFailLinkSpan(0), 6, link.length() - 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        miriliaTextContent.setMovementMethod(LinkMovementMethod.getInstance());
        miriliaTextContent.setText(ssb);
    }

    /**
     * Puts a vertical two-color gradient on the view's own paint, running from y 0 to y equal to
     * the text size. CLAMP holds the end colors past that range, so at a 48 px text size the
     * shading covers 0 to 48 px. The shader stays on the paint for all later text of that view,
     * and invalidate forces the redraw.
     */
    private void applyGradient(TextView textView) {
        Shader textShader = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(),
                new int[]{0xffebcd95, 0xffc9a669},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);
        textView.invalidate();
    }


    /**
     * Draws its range in a fixed color with no underline over a white background, in place of
     * ClickableSpan's default link look.
     */
    class ExamineFailLinkSpan extends ClickableSpan {

        private int styleIndex;

        public ExamineFailLinkSpan(int styleIndex) {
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
