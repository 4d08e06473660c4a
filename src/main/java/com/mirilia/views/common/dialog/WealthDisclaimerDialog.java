/*
 * Shows a centered disclaimer dialog that cannot be cancelled, with a title, body text, a list of
 * items, and accept and refuse buttons. The constructor only stores its arguments. onCreate, which
 * Dialog runs on the first show() or create(), inflates the layout and binds the list to a
 * DisclaimerAdapter over the given items. It also copies a non-empty title and content into the
 * views. The button setters use those views, so they must be called after that point.
 */
package com.mirilia.views.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.common.CommonDataBean;
import com.mirilia.views.adapters.wealth.DisclaimerAdapter;

import java.util.List;

public class WealthDisclaimerDialog extends Dialog {

    private TextView titleView, contentText;
    private Button refuseButton, acceptButton;
    private RecyclerView recyclerView;
    /**
     * onCreate casts this to read the display width, so it must be an Activity.
     */
    private Context context;
    private String title, content;

    /**
     * Handed to the adapter as given when onCreate runs.
     */
    private List<CommonDataBean> items;

    public WealthDisclaimerDialog(Context context,
                                  String title,
                                  String content,
                                  List<CommonDataBean> items) {
        super(context, R.style.Theme_UniversalDialogStyle);
        this.context = context;
        this.title = title;
        this.content = content;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wealth_disclaimer);
        initViews();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lay = mWindow.getAttributes();
        Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        // The width is 80 percent of the display width, truncated: 1080 px gives 864 px, and 1081
        // px also gives 864.
        lay.width = (int) (mDisplay.getWidth() * 0.8);
        lay.gravity = Gravity.CENTER;
        mWindow.setAttributes(lay);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_dialog_wealth_disclaimer_title);
        contentText = (TextView) findViewById(R.id.tv_dialog_wealth_disclaimer_content);
        acceptButton = (Button) findViewById(R.id.btn_dialog_wealth_disclaimer_accept);
        refuseButton = (Button) findViewById(R.id.btn_dialog_wealth_disclaimer_refuse);
        recyclerView = (RecyclerView) findViewById(R.id.rc_dialog_wealth_disclaimer);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new DisclaimerAdapter(items));
        // With nested scrolling off, the list does not coordinate scrolling with a scrolling
        // parent. A fixed size lets RecyclerView skip remeasuring itself when items change, and
        // turning off focus keeps the list from taking focus.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    /**
     * Empty text keeps the layout's label, and a textColor of 0 keeps its color, since resource id
     * 0 is never valid. The listener is set every time, even when null.
     */
    public void setAcceptButton(String text, @ColorRes int textColor,
                                View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {
            acceptButton.setText(text);
        }
        if (textColor != 0) {
            acceptButton.setTextColor(context.getResources().getColor(textColor));
        }
        acceptButton.setOnClickListener(onClickListener);
    }

    public void setAcceptButton(View.OnClickListener onClickListener) {
        setAcceptButton(null, 0, onClickListener);
    }

    public void setAcceptButton(String text, View.OnClickListener onClickListener) {
        setAcceptButton(text, 0, onClickListener);
    }

    public void setRefuseButton(String text, int textColor,
                                View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {
            refuseButton.setText(text);
        }
        if (textColor != 0) {
            refuseButton.setTextColor(context.getResources().getColor(textColor));
        }
        refuseButton.setOnClickListener(onClickListener);
    }

    public void setRefuseButton(String text, View.OnClickListener onClickListener) {
        setRefuseButton(text, 0, onClickListener);
    }

    public void setRefuseButton(View.OnClickListener onClickListener) {
        setRefuseButton(null, 0, onClickListener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Only changes the field returned by getTitleView; the layout keeps showing its original view.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public TextView getContentText() {
        return contentText;
    }

    public void setContentText(TextView contentText) {
        this.contentText = contentText;
    }
}
