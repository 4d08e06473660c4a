/*
 * Shows the inherited payment-method picker as a full-width bottom sheet. onCreate sets the
 * window's size and gravity before the parent's setup runs, then shows the inherited tipsView.
 * Both starters build the same bundle, with buyMember false and pay_money 1.0, and differ only in
 * where the currency unit comes from.
 */
package com.mirilia.views.activity.pay.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.text.SharedPrefs;

/**
 * Overrides only onCreate; all other behaviour comes from SelectPaymentDialogActivity.
 */
public class SelectPaymentBottomDialogActivity extends SelectPaymentDialogActivity {
    private static final String TAG = "BottomSelectCardActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window attributes are applied before super.onCreate; tipsView is made visible only after
        // it has run.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        super.onCreate(savedInstanceState);
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Always reads the currency unit from the stored "GoldCurrencyUnit" value, with "" as the
     * default when none is stored.
     */
    public static final void startBottomDialog(Activity from, int request,
                                               boolean isPaymentAvailable, int[] supportedPayment, boolean paymentVisibiliy, CardBean cb, String paymentTag){
        Intent intent = new Intent(from,SelectPaymentBottomDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putIntArray("payment",supportedPayment );
        bundle.putSerializable("card", cb);
        bundle.putString("evidence_type", paymentTag);
        bundle.putBoolean("supportPayment", isPaymentAvailable);
        bundle.putBoolean("paymentVisibiliy", paymentVisibiliy);
        bundle.putBoolean("buyMember",false);
        bundle.putDouble("pay_money",1.0);

        String platGoldCurrencyUnit = SharedPrefs.readStringFromFile(from, "GoldCurrencyUnit", "", "App_Gold");
        bundle.putString("currency_unit", platGoldCurrencyUnit);

        intent.putExtras(bundle);
        from.startActivityForResult(intent, request);
    }

    /**
     * Same bundle as startBottomDialog, except that the caller's currencyUnit is used when it is
     * non-empty.
     */
    public static final void startBottomDialogWithUnit(Activity from, int request,
                                               boolean isPaymentAvailable, int[] supportedPayment, boolean paymentVisibiliy, CardBean cb, String paymentTag, String currencyUnit){
        Intent intent = new Intent(from,SelectPaymentBottomDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putIntArray("payment",supportedPayment );
        bundle.putSerializable("card", cb);
        bundle.putString("evidence_type", paymentTag);
        bundle.putBoolean("supportPayment", isPaymentAvailable);
        bundle.putBoolean("paymentVisibiliy", paymentVisibiliy);
        bundle.putBoolean("buyMember",false);
        bundle.putDouble("pay_money",1.0);

        // An empty or missing (null) currencyUnit falls back to the stored currency unit.
        bundle.putString("currency_unit", currencyUnit == null || currencyUnit.equals("")?SharedPrefs.readStringFromFile(from, "GoldCurrencyUnit", "", "App_Gold"):currencyUnit);

        intent.putExtras(bundle);
        from.startActivityForResult(intent, request);
    }
}
