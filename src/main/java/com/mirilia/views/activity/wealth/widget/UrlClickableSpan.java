/*
 * Span that paints its text in the c_txt_f02832 colour resource without an underline and, on tap,
 * opens UniversalWebActivity with its title and url. The constructor is package-private, and
 * setClickableLinks in this package builds one per template value. Clicks only arrive if the
 * TextView uses LinkMovementMethod.
 */
package com.mirilia.views.activity.wealth.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.views.web.common.UniversalWebActivity;

public class UrlClickableSpan extends ClickableSpan {
    private String url;
    private Context context;
    private String title;

    UrlClickableSpan(Context context,String title,String url) {
        this.context=context;
        this.url=url;
        this.title =title;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.c_txt_f02832));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        UniversalWebActivity.startActivity(context,title,url, 2);
    }
}
