/*
 * Shows one installment plan fetched by bill number, with its schedule in a list below. onCreate
 * reads billNo, builds the views, makes the status bar transparent and white with dark icons,
 * wires the toolbar, and starts FetchRecordTask under the loading indicator. The handler hides the
 * indicator and, for what 1, parses the payload with Gson into a PayLaterInstallmentDetailsBean.
 * It then shows either the outstanding or the repaid summary and hands the detail list to the
 * adapter. Any other what value only hides the indicator.
 */
package com.mirilia.views.activity.paylater;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.paylater.PayLaterInstallmentDetailsBean;
import com.mirilia.paylater.adapter.InstallmentDetailAdapter;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.webservice.task2.FetchRecordTask;

public class InstallmentDetailsActivity extends MangerActivity {
    private AppToolbar toolbar;
    private RecyclerView recyclerView;
    private InstallmentDetailAdapter adapter;
    private RelativeLayout repaidLayout;
    private RelativeLayout outstandingLayout;
    private TextView amountText;
    private TextView dateText;
    private TextView timeText;
    private TextView balanceText;
    private TextView feeText;
    private TextView repaidText;
    private TextView repaidFeeText;
    private PayLaterInstallmentDetailsBean detailsBean;
    private LoadingIndicator loadingDialog;
    private LinearLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment_details);
        // CurrentBillsActivity supplies this as a trade record's related order id; a missing extra
        // replaces the empty default with null.
        billNo = getIntent().getStringExtra("billNo");
        // initViews must run before setupToolbar and showLoading, since both use views it looks
        // up.
        initViews();
        StatusBarUtils.setTransparent(this);
        StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));
        // LAYOUT_FULLSCREEN lets content draw under the status bar and LIGHT_STATUS_BAR asks for
        // dark icons on the white bar; initViews offsets the toolbar by the status-bar height to
        // match.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setupToolbar();
        showLoading();
        // The task reports back through handler, the only place the indicator shown just before is
        // hidden.
        FetchRecordTask fetchRecordTask = new FetchRecordTask(this, handler, billNo);
        fetchRecordTask.start();
    }

    private String billNo = "";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    Gson gson = new Gson();
                    // Gson parses the toString() text of msg.obj, so the payload must print as
                    // JSON whose keys match the bean's fields.
                    detailsBean = gson.fromJson(msg.obj.toString(), new TypeToken<PayLaterInstallmentDetailsBean>(){}.getType());
                    // State 1 means the installment is still outstanding
                    if (detailsBean.getState() == 1) {
                        // Outstanding case: amount, creation date and time, total and fee are
                        // filled, with each amount prefixed by $. For example, total 120 and fee 5
                        // read "Installment Balance: $120" and "(including service charge $5)".
                        repaidLayout.setVisibility(View.GONE);
                        outstandingLayout.setVisibility(View.VISIBLE);
                        amountText.setText("$" + detailsBean.getAmount());
                        dateText.setText("Billing Details as of " + detailsBean.getCreate_date());
                        timeText.setText(detailsBean.getCreate_time());
                        balanceText.setText("Installment Balance: $" + detailsBean.getTotal());
                        feeText.setText("(including service charge $" + detailsBean.getFee() + ")");
                    } else {
                        // Any state other than 1 counts as repaid and fills only the two repaid
                        // texts, with the same total and fee.
                        repaidLayout.setVisibility(View.VISIBLE);
                        outstandingLayout.setVisibility(View.GONE);
                        repaidText.setText("Installment Balance: $"+detailsBean.getTotal());
                        repaidFeeText.setText("(including service charge $"+ detailsBean.getFee()+")");
                    }
                    // Runs for both states and replaces the null list the adapter was built with.
                    adapter.setInstallments(detailsBean.getDetail());
                    break;
            }
        }
    };

    protected void initViews() {
        repaidText = (TextView) findViewById(R.id.repaid_tv);
        repaidFeeText = (TextView) findViewById(R.id.repaid_fee_tv);
        repaidLayout = (RelativeLayout) findViewById(R.id.repaid_layout);
        outstandingLayout = (RelativeLayout) findViewById(R.id.outstanding_layout);
        amountText = (TextView) findViewById(R.id.installment_total_money_tv);
        dateText = (TextView) findViewById(R.id.installment_date_tv);
        timeText = (TextView) findViewById(R.id.installment_clock_tv);
        balanceText = (TextView) findViewById(R.id.installment_re_tv);
        feeText = (TextView) findViewById(R.id.installment_fee_tv);
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_assets_detail);
        // Push the toolbar below the transparent status bar
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        lp.topMargin = ScreenUtils.getStatusBarHeight(this);
        // Setting the params back is what applies the new margin; the cast above needs the
        // toolbar's parent to be a RelativeLayout.
        toolbar.setLayoutParams(lp);
        recyclerView = (RecyclerView) findViewById(R.id.installment_recyclerview);
        adapter = new InstallmentDetailAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only the back action does anything, and it finishes the activity.
     */
    protected void setupToolbar() {
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });

    }

    boolean loading = false;

    /**
     * Shows the dialog and makes the overlay clickable; handleMessage reverses both through
     * hideLoading on every message.
     */
    public void showLoading() {
        loading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);

    }


    public void hideLoading() {
        loading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);

    }
}
