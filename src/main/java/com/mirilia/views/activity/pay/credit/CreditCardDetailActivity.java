/*
 * Shows one saved card and removes it. onCreate reads the card and the password flag from the
 * intent, fills the views and wires Remove. Remove calls removeCard at once, or first opens
 * PayPwdCheckActivity; that screen's RESULT_OK, seen in onActivityResult, then calls removeCard.
 * removeCard shows the loading dialog and starts the delete task. The task's reply on
 * removeHandler dismisses the dialog, then either prunes CardManager's list and finishes or shows
 * a toast.
 */
package com.mirilia.views.activity.pay.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AccountLoginTask;

/**
 * One saved card (the "Card" extra): brand, number and expiry. Remove
 * first checks the payment password when one is set ("HavePwd"), then deletes the card
 * (DELUSERCREDIT through AccountLoginTask); a removed card leaves CardManager's list and the
 * screen returns RESULT_OK.
 */
public class CreditCardDetailActivity extends MangerActivity {

    /**
     * Only a RESULT_OK under this code leads to removal, so backing out of the password check
     * keeps the card.
     */
    private static final int REQUEST_CHECK_PASSWORD = 1;

    private CardBean card;
    private boolean havePwd;
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_detail);
        // The "Card" extra must be present: its fields are read just below without a null check.
        card = (CardBean) getIntent().getSerializableExtra("Card");
        // Defaults to false, so without the extra Remove deletes the card with no password check.
        havePwd = getIntent().getBooleanExtra("HavePwd", false);
        loadingDialog = new LoadingDialog2(this);

        AppToolbar toolbar = (AppToolbar) findViewById(R.id.toolbar_credit_card_detail);
        toolbar.getTitleView().setText(R.string.card_detail);

        ((ImageView) findViewById(R.id.iv_card_detail_brand)).setImageResource(ExpressionUtil.getCardBrandIcon(card.getBrand()));
        ((TextView) findViewById(R.id.tv_card_detail_number)).setText(card.getCardNum());
        ((TextView) findViewById(R.id.tv_card_detail_date)).setText(String.format(getString(R.string.validdate), card.getDate()));

        findViewById(R.id.btn_card_detail_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (havePwd) {
                    Intent intent = new Intent(CreditCardDetailActivity.this, PayPwdCheckActivity.class);
                    // The check screen's answer comes back through onActivityResult under
                    // REQUEST_CHECK_PASSWORD.
                    intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_CHECK_RESULT);
                    intent.putExtra("PayEvidenceType", "temporary");
                    startActivityForResult(intent, REQUEST_CHECK_PASSWORD);
                } else {
                    removeCard();
                }
            }
        });
    }

    private void removeCard() {
        loadingDialog.show();
        // The current account's numeric uid is sent as text together with the card's customer id.
        String uid = String.valueOf(AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid());
        new AccountLoginTask(uid, card.getCustomerId(), removeHandler, this).start();
    }

    /** what is DELUSERCREDIT's Result: 1 removed, -1 no reply. */
    private Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the branch, so every outcome, failures included, takes the dialog
            // down.
            loadingDialog.dismiss();
            if (msg.what == 1) {
                // The card came through the intent as a copy, so it is found by its id.
                for (int i = CardManager.getInstance().getCards().size() - 1; i >= 0; i--) {
                    if (TextUtils.equals(CardManager.getInstance().getCards().get(i).getId(), card.getId())) {
                        CardManager.getInstance().getCards().remove(i);
                    }
                }
                // RESULT_OK is the caller's only signal that the card is gone; failures keep this
                // screen open so the user can retry.
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == -1) {
                ToastUtils.showToast(CreditCardDetailActivity.this, R.string.str_common_network_fail);
            } else {
                ToastUtils.showToast(CreditCardDetailActivity.this, R.string.card_remove_failed);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_PASSWORD && resultCode == RESULT_OK) {
            removeCard();
        }
    }
}
