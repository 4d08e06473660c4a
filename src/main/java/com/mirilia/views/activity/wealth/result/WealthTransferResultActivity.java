/*
 * Shows a three-stage timeline after money is moved into a wealth product. Stage one shows the
 * amount and a fixed "today" label, stage two the income date and stage three the order date, plus
 * a payment method line taken from the "country" extra. Three start overloads put progressively
 * more extras under the keys onCreate reads, and initViews fills the views from those fields. A
 * Handler dismisses the loading dialog on messages 0 and 1. Back, from the system or the toolbar,
 * dispatches on the source code to post a WealthMessageEvent or open fund detail, then finishes.
 */
package com.mirilia.views.activity.wealth.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.wealth.WealthMessageEvent;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.wealth.WealthFundDetailActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;

import org.greenrobot.eventbus.EventBus;

public class WealthTransferResultActivity extends MangerActivity implements View.OnClickListener {
    private AppToolbar toolbar;

    private LoadingDialog2 loadingDialog;


    private String money;
    private String incomeTime;
    private String orderTime;
    private String country;
    private int intentSource;
    private String gid;


    private int userId;
    private TextView stage1MsgView;
    private TextView stage1DateView;
    private TextView stage2MsgView;
    private TextView stage2DateView;
    private TextView stage3MsgView;
    private TextView stage3DateView;
    private TextView paymentMethodView;
    private View progressRate1View;
    private View progressRate2View;
    private View progressRate3View;
    private View progressRate4View;
    private ImageView iconView;
    /**
     * A Handler built without a Looper binds to the looper of the thread creating the activity.
     * Both message codes 0 and 1 only dismiss the dialog, and other codes fall through to the
     * default handling.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    loadingDialog.dismiss();
                    break;

                case 1:
                    loadingDialog.dismiss();
                    break;
                default:
                    super.handleMessage(msg);

            }
        }
    };

    /**
     * Carries no source code or gid, so intentSource reads back as 0 and gid as null.
     */
    public static void start(Activity context, String money, String incomeTime, String orderTime, String country) {
        Intent intent = new Intent(context, WealthTransferResultActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("incomeTime", incomeTime);
        intent.putExtra("orderTime", orderTime);
        intent.putExtra("country", country);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    /**
     * Adds the source code but no gid, so gid reads back as null.
     */
    public static void start(Activity context, int intentSource, String money, String incomeTime, String orderTime, String country) {
        Intent intent = new Intent(context, WealthTransferResultActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("intentSource", intentSource);
        intent.putExtra("incomeTime", incomeTime);
        intent.putExtra("orderTime", orderTime);
        intent.putExtra("country", country);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    /**
     * The only overload that carries both the source code and gid, which codes 1 and 4 pass on to
     * fund detail.
     */
    public static void start(Activity context, int intentSource, String gid, String money, String incomeTime, String orderTime, String country) {
        Intent intent = new Intent(context, WealthTransferResultActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("intentSource", intentSource);
        intent.putExtra("incomeTime", incomeTime);
        intent.putExtra("orderTime", orderTime);
        intent.putExtra("gid", gid);
        intent.putExtra("country", country);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        money = getIntent().getStringExtra("money");
        incomeTime = getIntent().getStringExtra("incomeTime");
        orderTime = getIntent().getStringExtra("orderTime");
        country = getIntent().getStringExtra("country");
        // Defaults to 0 when the extra was not put, which on back posts WealthMessageEvent(0).
        intentSource = getIntent().getIntExtra("intentSource", 0);
        gid = getIntent().getStringExtra("gid");
        initViews();
        setupToolbar();
    }


    private void initViews() {
        setContentView(R.layout.activity_wealth_result);
        toolbar = findViewById(R.id.toolbar_wealth_ay_result);
        iconView = findViewById(R.id.iv_wealth_ay_result_icon);
        stage1MsgView = findViewById(R.id.tv_wealth_ay_result_stage_1_msg);
        stage1DateView = findViewById(R.id.tv_wealth_ay_result_stage_1_date);
        // The string resource acts as the format pattern with the amount as its only argument.
        // Concatenating with "" turns a null amount into "null".
        stage1MsgView.setText(String.format(getString(R.string.str_wealth_transfer_in_success), "" + money));
        // Stage one always shows the "today" resource rather than a timestamp.
        stage1DateView.setText(getString(R.string.str_wealth_today));
        stage2MsgView = findViewById(R.id.tv_wealth_ay_result_stage_2_msg);
        stage2DateView = findViewById(R.id.tv_wealth_ay_result_stage_2_date);
        // An absent or empty time leaves the layout's own text in place. Otherwise the string must
        // be a whole decimal number, or Long.parseLong throws NumberFormatException. The parsed
        // value is passed to DateUtils.formatSeconds with the MM-dd-yyyy pattern.
        if (!TextUtils.isEmpty(incomeTime))
            stage2DateView.setText(DateUtils.formatSeconds("MM-dd-yyyy", Long.parseLong(incomeTime)));
        stage3MsgView = findViewById(R.id.tv_wealth_ay_result_stage_3_msg);
        stage3DateView = findViewById(R.id.tv_wealth_ay_result_stage_3_date);
        if (!TextUtils.isEmpty(orderTime))
            stage3DateView.setText(DateUtils.formatSeconds("MM-dd-yyyy", Long.parseLong(orderTime)));
        paymentMethodView = findViewById(R.id.tv_wealth_ay_result_payment_method);
        // TextView shows a null text as empty, so a missing "country" extra yields a blank line.
        paymentMethodView.setText(country);
        progressRate1View = findViewById(R.id.v_wealth_ay_result_progress_rate);
        progressRate2View = findViewById(R.id.v_wealth_ay_result_progress_rate_2);
        progressRate3View = findViewById(R.id.v_wealth_ay_result_progress_rate_3);
        progressRate4View = findViewById(R.id.v_wealth_ay_result_progress_rate_4);

        // The handler dismisses this instance, so it has to exist before any message 0 or 1 is
        // handled.
        loadingDialog = new LoadingDialog2(this);
    }

    private void setupToolbar() {
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onTitleClick() {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // Codes 0, 2 and 3 post an event with the same code. Codes 1 and 4 both open fund detail
        // for gid, and any other code only finishes.
        switch (intentSource) {
            case 0:
                EventBus.getDefault().post(new WealthMessageEvent(0));
                break;
            case 1:
                WealthFundDetailActivity.start(this, gid);
                break;
            case 2:
                EventBus.getDefault().post(new WealthMessageEvent(2));
                break;
            case 3:
                EventBus.getDefault().post(new WealthMessageEvent(3));
                break;
            case 4:
                WealthFundDetailActivity.start(this, gid);
                break;
            default:
                break;
        }

        // Reached from every branch, so leaving always closes this screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
