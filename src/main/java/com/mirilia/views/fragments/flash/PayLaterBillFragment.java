package com.mirilia.views.fragments.flash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.activity.R;

/**
 * One constructor takes a Context, so the lint check that wants only a no-argument fragment
 * constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class PayLaterBillFragment extends Fragment
{
    private static final String TAG = PayLaterBillFragment.class.getSimpleName();
    private Context context;

    public PayLaterBillFragment()
    {
    }

    public PayLaterBillFragment(Context context)
    {
        this.context = context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflates with the stored context when one was given, else with the supplied inflater.
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View contentView =
                (context != null ? LayoutInflater.from(context) : inflater).inflate(R.layout.fragment_paylater_bill,
                        container,
                        false);

        return contentView;
    }
}
