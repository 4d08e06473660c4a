/*
 * Shows the first-run guide: a ViewPager of guide fragments, a row of page indicators kept in step
 * with the selected page, and a loading dialog that the first guide page opens and closes through
 * a listener. On creation it reports an activity log entry and registers a receiver that can also
 * close that dialog. It then builds the pager and afterwards the indicators, which are sized from
 * the page count the pager set. Each resume sends a user who already has an address book to the
 * main screen. Destruction records in shared preferences that the guide has run.
 */
package com.mirilia.views.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.activity.R;
import com.mirilia.utils.LogoutHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.base.MangerFragmentActivity;
import com.mirilia.views.adapters.feed.GuideFragmentPagerAdapter;
import com.mirilia.views.common.dialog.FacebookLoadingDialog;
import com.mirilia.views.custom_views.SlidePageTransformer;
import com.mirilia.views.fragments.GuideZeroFragment;

public class GuideActivity extends MangerFragmentActivity implements ViewPager.OnPageChangeListener {
    private final static String TAG = "GuideActivity";

    private ViewPager pager;
    private ImageView[] indicators;
    private int pageCount;
    private int currentPage;
    private GuideFragmentPagerAdapter adapter;

    // Used for show/hide loading dialog in guide zero
    private FacebookLoadingDialog loadingDialog;

    private ImageView bgImage;
    /**
     * Images keep the view's old content while loading, scale exactly to the view, fade in over
     * 900 ms, are cached in memory and on disk, and decode as RGB_565, which uses two bytes per
     * pixel instead of four.
     */
    public final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(900))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private ExitReceiver exitReceiver;

    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.guide);

        Log.d(TAG, "onCreate");

        startTime = System.currentTimeMillis();

        // endTime is read right after startTime, so the reported total covers only two
        // back-to-back clock reads; status is set to 0 and then overwritten with 1 before the
        // report.
        long endTime = System.currentTimeMillis();
        long diffTime = endTime - startTime;
        LogObj.LogDetail log = new LogObj.LogDetail();
        log.setActid(41);
        log.setStatus(0);
        log.setStartTime(startTime);
        log.setEtm(endTime);
        log.setTtm(diffTime);
        log.setStatus(1);
        LogReporter.report(this, log);

        bgImage = (ImageView) this.findViewById(R.id.img_bg);

        // Broadcast receiver to exit loading dialog
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.facebooklogin.exit");
        exitReceiver = new ExitReceiver();
        this.registerReceiver(exitReceiver, filter);

        // Order matters: initIndicators sizes its array from the pageCount that initPager sets.
        this.initPager();
        this.initIndicators();

        Log.d(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a sign-up or login by email (those screens only finish): the user is in.
        if (LoginManager2.getInstance().hasAddressBook(this)) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the guide from the back stack; because onResume also runs after
            // onCreate, this check applies on first display too.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the null check skips unregistering if
        // registration never ran.
        if (exitReceiver != null) {
            this.unregisterReceiver(exitReceiver);
        }

        super.onDestroy();

        Log.d(TAG, "onDestroy");

        // Runs on every destroy, including after onResume forwards a logged-in user, so from then
        // on isFirstLaunch reads false.
        markFirstLaunchDone();
    }

    private void initPager() {
        pager = (ViewPager) this.findViewById(R.id.viewpager);

        // add animation
        pager.setPageTransformer(true, new SlidePageTransformer());

        adapter = new GuideFragmentPagerAdapter(this, this.getFragmentManager(), new GuideZeroFragment.LoadingListener() {

            @Override
            public void showLoading() {
                // Each call builds a new non-cancelable dialog and overwrites the field, so only
                // the latest one can be dismissed by hideLoading or the exit receiver.
                loadingDialog = new FacebookLoadingDialog(GuideActivity.this);
                loadingDialog.setCancelable(false);
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void hideLoading() {
                if (!isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        pageCount = adapter.getCount();

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
    }

    private void initIndicators() {
        LinearLayout indexLay = (LinearLayout) this.findViewById(R.id.index_lay);
        indexLay.setVisibility(View.GONE);
        indicators = new ImageView[pageCount];
        // Takes the first pageCount children of index_lay, so the layout needs at least that many,
        // and at least one page must exist for index 0 below; a disabled indicator marks the
        // current page.
        for (int i = 0; i < pageCount; i++) {
            indicators[i] = (ImageView) indexLay.getChildAt(i);
            indicators[i].setEnabled(true);
        }
        currentPage = 0;
        indicators[currentPage].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    private void selectPage(int page) {
        // Example with three pages on page 0: selecting 2 disables indicator 2, re-enables 0 and
        // sets currentPage to 2; selecting 2 again or 3 does nothing.
        if (page < 0 || page > pageCount - 1 || currentPage == page) {
            return;
        }
        indicators[page].setEnabled(false);
        indicators[currentPage].setEnabled(true);
        currentPage = page;
    }

    @Override
    public void onPageSelected(int page) {
        int currPageItem = pager.getCurrentItem();
        selectPage(currPageItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and closes the base activities through LogoutHelper; other keys keep
        // the default handling.
        boolean isConsumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LogoutHelper.closeBaseActivities(this);
            break;
            default:
                isConsumed = super.onKeyDown(keyCode, event);
            break;
        }

        return isConsumed;
    }

    private boolean isFirstLaunch() {
        // A missing key reads as true, so the launch counts as a first one until
        // markFirstLaunchDone writes false.
        SharedPreferences sp = getSharedPreferences("mirilia_login", Context.MODE_PRIVATE);
        return sp.getBoolean("isFirst", true);
    }

    private void markFirstLaunchDone() {
        SharedPreferences sp = getSharedPreferences("mirilia_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst", false);
        editor.commit();
    }

    private class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dismiss runs only while the activity is not finishing and a dialog exists.
            if (intent.getAction().equalsIgnoreCase("android.intent.action.facebooklogin.exit")) {
                if (!isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                    // Cleared so that a later hideLoading skips the dismiss.
                    loadingDialog = null;
                }
            }
        }

    }
}
