/*
 * Shows the screen after money is moved out of a wealth product and decides where the user goes
 * when leaving it. Callers launch it through one of the two start overloads, which put the amount,
 * a result code, a source code and optionally a group id into the intent under fixed keys that
 * onCreate reads back before building views. The message line is built from the amount. Both
 * system back and toolbar back run the same source-code dispatch, which either posts a
 * WealthMessageEvent or opens the fund detail screen, and then finish this screen.
 */
package com.mirilia.views.activity.wealth.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.wealth.WealthMessageEvent;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.wealth.WealthFundDetailActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;

import org.greenrobot.eventbus.EventBus;

public class WealthTransferOutResultActivity extends MangerActivity implements View.OnClickListener {
    private AppToolbar toolbar;

    private LoadingIndicator loadingDialog;


    private String money;
    private int intentSource;
    private String groupId;
    private TextView msgView;
    private TextView tipsView;
    private ImageView iconView;
    private int result;


    private int userId;

    /**
     * Puts no "gid" extra, so groupId reads back as null in onCreate.
     */
    public static void start(Activity context, int intentSource, String money, int result) {
        Intent intent = new Intent(context, WealthTransferOutResultActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("result", result);
        intent.putExtra("intentSource", intentSource);
        context.startActivity(intent);
        // The transition override is applied on the calling activity right after startActivity, so
        // it animates this launch.
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }
    public static void start(Activity context, int intentSource, String groupId, String money, int result) {
        Intent intent = new Intent(context, WealthTransferOutResultActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("result", result);
        intent.putExtra("gid", groupId);
        intent.putExtra("intentSource", intentSource);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        money = getIntent().getStringExtra("money");
        groupId = getIntent().getStringExtra("gid");
        // Missing extras fall back to 0 here, and the same holds for the source code below.
        result = getIntent().getIntExtra("result",0);
        // A launch without a source code gets 0, so back then posts WealthMessageEvent(0).
        intentSource = getIntent().getIntExtra("intentSource",0);
        initViews();
        setupToolbar();
    }


    private void initViews() {
        setContentView(R.layout.activity_wealth_out_result);
        toolbar = findViewById(R.id.toolbar_wealth_ay_out_result);
        iconView = findViewById(R.id.iv_wealth_ay_out_result_icon);
        msgView = findViewById(R.id.tv_wealth_ay_out_result_msg);
        tipsView = findViewById(R.id.tv_wealth_ay_out_result_tips);
        // The amount is concatenated onto an empty string before formatting, so a null amount is
        // shown as the text "null".
        msgView.setText(getString(R.string.str_wealth_transfer_out_success_msg,""+money));
        tipsView.setText(getString(R.string.str_wealth_transfer_out_success));
        loadingDialog = new LoadingIndicator(this, R.id.ic_public_network_loading_transparent);
    }

    private void setupToolbar() {
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onBackClick() {
                // Toolbar back goes through onBackPressed, so both ways out share the dispatch and
                // the finish call.
                onBackPressed();
            }

            @Override
            public void onTitleClick() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Codes 0, 2 and 3 post an event carrying the same code, and 1 opens fund detail for
        // groupId. Any other value only finishes.
        switch (intentSource){
            case 0:
                EventBus.getDefault().post(new WealthMessageEvent(0));
                break;
            case 1:
                WealthFundDetailActivity.start(this,groupId);
                break;
            case 2:
                EventBus.getDefault().post(new WealthMessageEvent(2));
                break;
            case 3:
                EventBus.getDefault().post(new WealthMessageEvent(3));
                break;
            default:
                break;
        }
        // Runs after every branch, so this screen is always removed from the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
