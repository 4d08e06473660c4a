/*
 * Shows the outcome of a finished transfer: the payee's name and head image, the currency symbol,
 * the amount, and a status line. That line reads "waiting to be received" when needReceive is set,
 * and payment success otherwise. The caller starts it for a result, and pressing Done simply
 * finishes it, returning control to the caller's onActivityResult.
 */
package com.mirilia.views.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.Contact;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.toolbar.TitleBar;

public class TransferAccountsResultActivity extends MangerActivity {

    private Contact contact;
    private boolean needReceive;
    private double amount;
    private String currency;

    private ImageView headImage;
    private TextView nameText;
    private TextView statusText;
    private TextView currencyText;
    private TextView moneyText;
    private Button doneButton;

    private TitleBar titleBar;

    /**
     * needReceive and amount are primitives, so their annotations have no effect; the amount
     * travels as a double under the key "money".
     */
    public static void start(@NonNull Activity context, @NonNull Contact contact,
                             @Nullable boolean needReceive, @NonNull double amount,
                             @NonNull String currency, @NonNull int requestCode) {
        Intent intent = new Intent(context, TransferAccountsResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Contact", contact);
        bundle.putBoolean("needReceive", needReceive);
        bundle.putDouble("money", amount);
        bundle.putString("currency", currency);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_accounts_result);

        // onCreate expects the Contact extra that start puts, because the name and head image are
        // read from it without a check.
        contact = (Contact) getIntent().getSerializableExtra("Contact");
        needReceive = getIntent().getBooleanExtra("needReceive", false);
        // The amount defaults to 0 when absent and is shown with String.valueOf, so 12.5 shows
        // "12.5" and 100 shows "100.0".
        amount = getIntent().getDoubleExtra("money", 0);
        currency = getIntent().getStringExtra("currency");

        initViews();
        currencyText.setText(currency);
        moneyText.setText(String.valueOf(amount));
        nameText.setText(contact.getFinalName());
        if (needReceive) {
            statusText.setText(R.string.transfer_succ_wait_receive);
        } else {
            statusText.setText(R.string.payment_success);
        }
        ImageDisplayUtils.displayHeadImage(contact.getHeadPicUrlPath(), headImage);
    }

    private void initViews() {
        titleBar = new TitleBar(this, false);
        titleBar.setTitle(R.string.transfer_detail);
        statusText = (TextView) findViewById(R.id.tv_transfer_status);
        currencyText = (TextView) findViewById(R.id.tv_currency);
        moneyText = (TextView) findViewById(R.id.tv_money);
        headImage = (ImageView) findViewById(R.id.img_user_head);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns control to TransferAccountsActivity, which closes itself
                // whatever result code arrives.
                finish();
            }
        });
    }

}
