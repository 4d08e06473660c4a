package com.mirilia.views.activity;

import android.os.Bundle;

import com.mirilia.activity.R;
import com.mirilia.holder.IdNameSign;
import com.mirilia.holder.IdOrNameBean;
import com.mirilia.views.activity.base.MangerFragmentActivity;
import com.mirilia.views.fragments.home.WealthHomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 理财页：the wealth home (totals, product groups, disclaimer) as a screen of its own, opened from
 * the Me tab. It hosts WealthHomeFragment, the page the main screen shows as its wealth tab; the
 * page's back button (and declining its disclaimer) closes the screen.
 */
public class WealthActivity extends MangerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wealth);
        EventBus.getDefault().register(this);
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            WealthHomeFragment fragment = new WealthHomeFragment();
            fragment.setActivity(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_wealth_ay_container, fragment)
                    .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWealthBack(IdNameSign event) {
        finish();
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisclaimerDeclined(IdOrNameBean event) {
        onWealthBack(null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
