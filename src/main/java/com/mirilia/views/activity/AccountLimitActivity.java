/*
 * Shows the pay-later credit summary from the detail cached in CardManager, with the page laid out
 * under a transparent status bar. onCreate binds views, sets the status bar, wires the back button
 * and fills in the figures, in that order, since each later step uses fields set by initViews.
 * When the detail's low grade is "1", the total figure shows prospective credit, an extra section
 * appears and the labels switch to spending-power wording.
 */
package com.mirilia.views.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.model.paylater.PayLaterDetailBean;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;

public class AccountLimitActivity extends MangerActivity {
    private TextView moneyText,limitText,limitLeftText,balanceText,spendingPowerText,usedLimitsLabel,availableLimitsLabel,totalCreditLabel;
    private ImageView topImage,backImage;
    private LinearLayout lowLayout;
    private View mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_activity);
        initViews();
        // The colour has zero alpha, so the status bar is fully transparent and the header image
        // drawn under it shows through.
        StatusBarUtils.setStatusBarColor(this,Color.parseColor("#00000000"));
        StatusBarUtils.setTranslucentForView(this,0,mainLayout);

        setBackListener();
        bindData();
    }


    private void bindData(){
        PayLaterDetailBean mPayLaterDetailBean = CardManager.getPayLaterDetail();

        // With no cached detail, every view keeps its layout text.
        if (mPayLaterDetailBean!=null){
            // The large figure omits the "$" prefix that the smaller figures carry.
            moneyText.setText(mPayLaterDetailBean.getLimit_left());
            limitLeftText.setText("$"+mPayLaterDetailBean.getLimit_left());
            balanceText.setText("$"+mPayLaterDetailBean.getBalance());
            // Only the exact string "1" counts as low grade; any other value, such as "0", shows
            // the regular limit.
            limitText.setText("$"+(mPayLaterDetailBean.getLowGrade().equals("1")?mPayLaterDetailBean.getProspectiveCredit():mPayLaterDetailBean.getLimit()));
            lowLayout.setVisibility(mPayLaterDetailBean.getLowGrade().equals("1")? View.VISIBLE:View.GONE);
            totalCreditLabel.setText(mPayLaterDetailBean.getLowGrade().equals("1")?"Prospective Spending Power" : "Total Credit");
            availableLimitsLabel.setText(mPayLaterDetailBean.getLowGrade().equals("1")?"Available Spending Power" : "Available limits");
            usedLimitsLabel.setText(mPayLaterDetailBean.getLowGrade().equals("1")?"Spending Power Used" : "Used limits");
        }
    }

    private void setBackListener(){
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountLimitActivity.this.finish();
            }
        });
    }

    private void initViews(){
        totalCreditLabel = findViewById(R.id.total_credit_tv);
        availableLimitsLabel = findViewById(R.id.avaliable_limits_tv);
        usedLimitsLabel = findViewById(R.id.used_limits_tv);
        lowLayout = findViewById(R.id.low_layout);
        balanceText = findViewById(R.id.banlance_tv);
        limitLeftText = findViewById(R.id.limit_left_tv);
        limitText = findViewById(R.id.limit_tv);
        moneyText = findViewById(R.id.money_tv);
        spendingPowerText = findViewById(R.id.sp_tv1);
        // Loads the asset font once and shares it between the two headline numbers.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "BebasNeue.ttf");
        moneyText.setTypeface(typeFace);
        spendingPowerText.setTypeface(typeFace);

        topImage = findViewById(R.id.top_iv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        // Adds the status bar height to a 50dp header, so the image also covers the strip under
        // the transparent status bar. If 50dp is 150px and the bar is 72px, the height is 222px.
        layoutParams.height = (int)(ScreenUtils.dpToPx(this,50.0F) + ScreenUtils.getStatusBarHeight(this));
        topImage.setLayoutParams(layoutParams);
        mainLayout = findViewById(R.id.main_layout);

        backImage = findViewById(R.id.back_iv);
    }
}
