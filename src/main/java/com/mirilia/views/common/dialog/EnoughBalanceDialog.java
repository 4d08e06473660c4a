/*
 * Shows a centered, screen-wide balance dialog that cannot be cancelled, and whose text comes from
 * its layout. The constructor keeps only the context. onCreate runs on the first show(), inflates
 * the layout and looks up the views. After that, setOkButton and setDismissButton attach the
 * caller's listeners to the two buttons. Called before show(), these setters, setTitleVisibility
 * or the getters meet view fields that are still null.
 */
package com.mirilia.views.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.activity.R;

public class EnoughBalanceDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button okButton;
    private Button dismissButton;
    private View bodyLayout;
    private View dividerLine;
    private boolean showCancel = false;
    private boolean showOk = false;
    private Context context;
    private String title;
    private String message;
    private TextView commentView;


    /**
     * context must be an Activity, since onCreate casts it to measure the display.
     */
    public EnoughBalanceDialog(Context context) {
        super(context, R.style.Theme_UniversalDialogStyle);
        this.context=context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_enough_banlance);

        initViews();

        // Back presses and outside touches are disabled, so the dialog closes only through a
        // button listener that calls dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        Activity activity = (Activity) context;
        // Window width equals the default display width, for example 1080 pixels on a
        // 1080-pixel-wide screen, and the dialog is centered.
        params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }

    /**
     * Only collects view references; no text is set here, so title, message and comment show what
     * the layout defines.
     */
    private void initViews() {
        dividerLine = findViewById(R.id.view_common_dialog_universal_divider_line);
        bodyLayout = findViewById(R.id.layout_common_dialog_universal_body);
        titleView = (TextView)findViewById(R.id.tv_common_dialog_universal_title);
        messageView = (TextView)findViewById(R.id.tv_common_dialog_universal_content);
        okButton = (Button)findViewById(R.id.btn_common_dialog_ok);
        dismissButton=(Button)findViewById(R.id.btn_dissmiss);
        commentView=(TextView)findViewById(R.id.commeney_tv);

    }

    /**
     * Null or empty text keeps the current label and a theme of 0 keeps the current color; the
     * listener is always replaced.
     */
    public void setOkButton(String text, @android.support.annotation.ColorRes int theme, View.OnClickListener listener){
        if(!TextUtils.isEmpty(text))
            okButton.setText(text);
        if(theme != 0)
            okButton.setTextColor(context.getResources().getColor(theme));
        okButton.setOnClickListener(listener);

    }

    public void setOkButton(View.OnClickListener listener){
        setOkButton(null, 0, listener);
    }

    public void setOkButton(String text, View.OnClickListener listener){
        setOkButton(text, 0, listener);
    }

    /**
     * The overloads below pass null text and theme 0, and every form attaches the listener to the
     * dismiss button.
     */
    public void setDismissButton(String text, int theme, View.OnClickListener listener){
        if(!TextUtils.isEmpty(text)) {
        }
        dismissButton.setOnClickListener(listener);

    }

    public void setDismissButton(String text, View.OnClickListener listener){
        setDismissButton(text, 0, listener);
    }

    public void setDismissButton(View.OnClickListener listener){
        setDismissButton(null, 0, listener);
    }

    public TextView getTitleView(){
        return titleView;
    }

    /**
     * Only swaps the field; the layout is unchanged, but setTitleVisibility will now act on the
     * given view.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public TextView getMessageView(){
        return messageView;
    }

    public void setMessageView(TextView messageView){
        this.messageView = messageView;
    }


    public void setTitleVisibility(int TextVisibility){
        titleView.setVisibility(TextVisibility);
    }

    /**
     * Makes characters from index 6 up to, but not including, length minus 7 clickable, so a
     * 20-character string spans characters 6 through 12. Content shorter than 13 characters puts
     * end before begin and makes setSpan throw.
     */
    private void applyLinkSpan(TextView textView,String content) {
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(content);
        int begin = 6;
        int end = content.length()-7;
        spanableInfo.setSpan(new ColoredClickableSpan(0), begin,end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//第二个参数是起始位置，第三个参数是终止位置，这样就可以只给某些文字加上可点击的标签
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanableInfo);
    }

    /**
     * Replaces the paint's solid color with a vertical two-color gradient running from y = 0 to y
     * = text size, clamped beyond. With 48-pixel text, the blend covers the top 48 pixels and
     * anything lower keeps the end color. invalidate() redraws with the new shader.
     */
    private void applyGradient(TextView view){
        float textSize = view.getPaint().getTextSize();
        Shader shader = new LinearGradient(0,0,0,textSize, new int[]
                { 0xffebcd95, 0xffc9a669}, new float[]{
                0, 1}, Shader.TileMode.CLAMP);
        view.getPaint().setShader(shader);
        view.invalidate();
    }

    class  ColoredClickableSpan extends ClickableSpan{
        private int index;
        public ColoredClickableSpan(int i){
            this.index = i;
        }

        @Override
        public void updateDrawState(@android.support.annotation.NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#e44445"));//设置前景色为粉色
            ds.setUnderlineText(false);//去掉下划线
            ds.bgColor = Color.WHITE;//设置该字段的背景色为白色
        }

        @Override
        public void onClick(@android.support.annotation.NonNull View widget) {
        }

    }

}
