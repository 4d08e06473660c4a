/*
 * Shows the outcome of a recharge described by a RechargeItem passed in the "RechargeItem" extra.
 * onCreate binds the views first, then fills in the currency, the actual amount, the total and the
 * current time, but only when the item is present. In that case the status and name are set to the
 * success and recharge strings. Both the back text and the confirm button lead to onBackPressed.
 */
package com.mirilia.views.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.RechargeItem;
import com.mirilia.views.activity.base.MangerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 充值结果
 */
public class RechargeResultActivity extends MangerActivity {
    private TextView backView, paymentAmountView, currencyView, priceView, statusView,
            nameView, totalView, orderNumView, dateView;
    private Button confirmButton;
    /**
     * Formats as day.month.year, a comma, then 24-hour hours and minutes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy,HH:mm");
    private RechargeItem rechargeItem;
    private String orderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_result);
        initViews();
        rechargeItem = (RechargeItem)getIntent().getSerializableExtra("RechargeItem");
        orderNum = getIntent().getStringExtra("Order_Num");
        if (rechargeItem != null) {
            bindData();
        }
    }

    private void initViews(){
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(clickListener);
        confirmButton = (Button) findViewById(R.id.bt_commit);
        confirmButton.setOnClickListener(clickListener);
        paymentAmountView = (TextView) findViewById(R.id.payment_amount);
        currencyView = (TextView) findViewById(R.id.currency_type);
        priceView = (TextView) findViewById(R.id.price);
        statusView = (TextView) findViewById(R.id.tv_status);
        nameView = (TextView) findViewById(R.id.tv_name);
        totalView = (TextView) findViewById(R.id.tv_recharge_total);
        orderNumView = (TextView) findViewById(R.id.tv_order_num);
        dateView = (TextView) findViewById(R.id.date);
    }

    private void bindData() {
        currencyView.setText(rechargeItem.getCurrency());
        // Whole amounts are shown without a decimal part: 50.0 shows as "50", while 49.5 shows as
        // "49.5".
        if (isWholeNumber(rechargeItem.getActual())) {
            priceView.setText("" + (int)rechargeItem.getActual());
        }else{
            priceView.setText("" + rechargeItem.getActual());
        }
        statusView.setText(getResources().getString(R.string.recharge_succ));
        nameView.setText(getResources().getString(R.string.recharge));
        if (isWholeNumber(rechargeItem.getTotal())) {
            // The currency is put directly before the amount with no space, so a currency "EUR"
            // and total 100.0 show as "EUR100".
            totalView.setText(rechargeItem.getCurrency()+(int)rechargeItem.getTotal());
        }else{
            totalView.setText(rechargeItem.getCurrency()+rechargeItem.getTotal());
        }
        // The time shown is when this screen binds its data, not a value taken from the recharge
        // item.
        dateView.setText(dateFormat.format(new Date()));
    }

    /**
     * intValue truncates toward zero, and the comparison unboxes back to double: 3.0 gives 3 ==
     * 3.0, so true, while 3.7 gives 3 != 3.7, so false. Values outside the int range are clamped
     * to the int limits and so give false.
     */
    private boolean isWholeNumber(double num) {
        Double number = Double.valueOf(num);
        if (number.intValue() == number) {
            return true;
        }
        return false;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both ids fall through to the same case, so confirming simply leaves the screen the
            // same way back does.
            switch (view.getId()) {
                case R.id.tv_back:
                case R.id.bt_commit:
                    onBackPressed();
                    break;
            }
        }
    };
}
