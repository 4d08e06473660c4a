/*
 * Abstract activity base that offers a title-bar filler and the shared image loader singleton, and
 * requires subclasses to implement initView and initData. Its lifecycle overrides defer to the
 * superclass.
 */
package com.mirilia.views.activity.base;

import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;

public abstract class BaseActivity extends MangerFragmentActivity{

    protected TextView leftTextView,titleTextView,rightTextView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected abstract void initView();
    protected abstract void initData();

    /**
     * Looks the views up on each call, so it must run after the content view holding left_textview
     * and title_textview is set; otherwise findViewById returns null and setText throws a
     * NullPointerException.
     */
    protected void setTitleBar(String leftText,String title){
        leftTextView = (TextView) this.findViewById(R.id.left_textview);
        titleTextView = (TextView) this.findViewById(R.id.title_textview);
        leftTextView.setText(leftText);
        titleTextView.setText(title);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(imageLoader.isInited()){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(imageLoader.isInited()){
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
