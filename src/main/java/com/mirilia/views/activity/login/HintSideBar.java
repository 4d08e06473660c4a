/*
 * Pairs a SideBar with a hint text: it inflates its layout into itself and listens to the SideBar.
 * While a letter is touched it shows that letter in the hint and hides the hint on release. It
 * passes both events on to an optional outside listener set through setListener.
 */
package com.mirilia.views.activity.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.login.view.SideBar;

public class HintSideBar extends RelativeLayout implements SideBar.OnLetterChangedListener {

    private TextView tvHint;

    private SideBar.OnLetterChangedListener mListener;

    public HintSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_login_hint_side_bar, this);

        initViews();
    }

    private void initViews() {
        SideBar sideBar = (SideBar) this.findViewById(R.id.sideBar);
        tvHint = (TextView) this.findViewById(R.id.tv_hint);

        sideBar.setOnLetterChangedListener(this);
    }

    @Override
    public void onLetterChanged(String letter) {
        tvHint.setText(letter);
        tvHint.setVisibility(VISIBLE);

        // With no outside listener set, only the hint changes.
        if (mListener != null) {
            mListener.onLetterChanged(letter);
        }
    }

    @Override
    public void onLetterReleased() {
        tvHint.setVisibility(GONE);
        if (mListener != null) {
            mListener.onLetterReleased();
        }
    }

    public void setListener(SideBar.OnLetterChangedListener listener) {
        mListener = listener;
    }
}
