/*
 * Lists the user's debit cards held by the CardManager singleton and opens a web page to edit a
 * card when its row is tapped. onCreate registers the activity as a DebitListener before building
 * the list, and onDestroy unregisters it, so onDebitsChanged rebuilds the rows while the screen
 * exists. Callers start it plainly, with a wallet, or for a result; in the last case leaving by
 * the title back button or the back key returns RESULT_OK.
 */
package com.mirilia.views.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.account.CardManager;
import com.mirilia.model.pay.Debit;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.web.gold.EditBankCardWebActivity;

public class ReceiveMoneyBankCardActivity extends MangerActivity implements View.OnClickListener, CardManager.DebitListener {
    private static final String LOG_TAG = "ReceiveMoneyBankCardActivity";
    private LinearLayout debitContainer;
    private WalletBean wallet;
    /**
     * Zero means the screen was not started for a result; a caller of startForResult that passes 0
     * therefore gets no RESULT_OK.
     */
    private int requestCode = 0;
    long lastResumeTime = System.currentTimeMillis();

    /**
     * Keeps one card for its row; a tap with a card present opens the edit page with that card's
     * id and null as the last argument.
     */
    private class DebitItemClickListener implements View.OnClickListener {

        private Debit debit;

        public DebitItemClickListener(Debit debit) {
            this.debit = debit;
        }

        @Override
        public void onClick(View v) {
            if (debit != null) {
                EditBankCardWebActivity.startActivity(ReceiveMoneyBankCardActivity.this, debit.getDebit_id(), null);
            }
        }
    }

    public static void startWithWallet(Context ctx, WalletBean mCurrentWallet) {
        Intent intent = new Intent(ctx, ReceiveMoneyBankCardActivity.class);
        intent.putExtra("currentWallet", mCurrentWallet);
        ctx.startActivity(intent);
    }

    public static void startSimple(Context ctx) {
        ctx.startActivity(new Intent(ctx, ReceiveMoneyBankCardActivity.class));
    }

    /**
     * The code goes both into the extra read in onCreate and into startActivityForResult, so the
     * back paths know to set a result.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ReceiveMoneyBankCardActivity.class);
        intent.putExtra("mRequestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_money_bank_card_activity);
        debitContainer = (LinearLayout) findViewById(R.id.receive_money_bank_container);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_name)).setText(getString(R.string.card_management));
        // Registered before the first load so later changes to the card list rebuild the rows.
        CardManager.getInstance().addDebitListener(this);
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("mRequestCode", 0);
        // Null when started by startSimple or startForResult.
        wallet = (WalletBean) intent.getSerializableExtra("currentWallet");
        loadDebits();
    }

    private void loadDebits() {
        LogHelper.logDebug(LOG_TAG, "setDebits()");
        // Old rows are removed first so repeated calls from onDebitsChanged do not duplicate them.
        debitContainer.removeAllViews();
        int childCount = CardManager.getInstance().getDebits().size();
        // The tip follows the list size alone, which counts null and skipped entries too.
        if (childCount == 0) {
            findViewById(R.id.no_data_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_data_tip).setVisibility(View.GONE);
            for (int index = 0; index < childCount; index++) {
                // 避免 空指针异常
                if (CardManager.getInstance().getDebits().get(index) != null) {
                    View cardItem = getLayoutInflater().inflate(R.layout.receive_money_bank_card_item, debitContainer, false);
                    TextView cardNum = (TextView) cardItem.findViewById(R.id.receive_money_bank_card_item_num);
                    String accountNum = CardManager.getInstance().getDebits().get(index).getBank_account();
                    // Only account numbers longer than four characters get a row, showing just the
                    // last four: "123456789" gives "6789" inside the format_card text; a null,
                    // empty or four-character number skips the card.
                    if (!TextUtils.isEmpty(accountNum) && accountNum.length() > 4) {
                        cardNum.setText(String.format(getString(R.string.format_card), accountNum.substring(accountNum.length() - 4, accountNum.length())));
                        TextView bankName = (TextView) cardItem.findViewById(R.id.receive_money_bank_card_item_name);
                        bankName.setText(CardManager.getInstance().getDebits().get(index).getBank_name());
                        cardItem.setOnClickListener(new DebitItemClickListener(CardManager.getInstance().getDebits().get(index)));
                        debitContainer.addView(cardItem);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CardManager.getInstance().removeDebitListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_back:
                // The result must be set before finish() for the caller of startForResult to
                // receive it.
                if (requestCode != 0) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (requestCode != 0) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onDebitsChanged() {
        loadDebits();
    }
}
