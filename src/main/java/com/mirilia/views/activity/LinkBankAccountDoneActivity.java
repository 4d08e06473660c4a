/*
 * Form screen with three number fields, for routing, account and confirmation, each paired with a
 * hint label. Every field's watcher shows its hint while the field has text, hides it when empty,
 * and then re-evaluates the next button. The button is enabled with the active background and
 * white text only when all three trimmed values are non-empty, and otherwise disabled with the
 * inactive style.
 */
package com.mirilia.views.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;

public class LinkBankAccountDoneActivity extends MangerActivity {

    /**
     * Toggled between VISIBLE and INVISIBLE rather than GONE, so the labels keep their space and
     * the form does not shift while typing.
     */
    private TextView routingHintView, accountHintView, confirmHintView;
    private EditText routingNumberEdit, accountNumberEdit, confirmNumberEdit;
    /**
     * Only styled and enabled here; its click handling is not set in this class.
     */
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_done);
        // Must run before bindTextWatchers, whose listeners dereference these fields.
        findViews();

        // The button is not evaluated at creation, so it keeps its layout-defined state until the
        // first edit in any field.
        bindTextWatchers();
    }

    private void bindTextWatchers() {
        routingNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The hint test uses the raw length, so a single space shows the hint while
                // updateNextButton, which trims, still treats the field as empty.
                if (editable.length() > 0) {
                    routingHintView.setVisibility(View.VISIBLE);
                    updateNextButton();

                } else {
                    routingHintView.setVisibility(View.INVISIBLE);
                    updateNextButton();
                }
            }
        });
        // Same pattern for the account field: toggle its hint, then recheck all three fields.
        accountNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    accountHintView.setVisibility(View.VISIBLE);
                    updateNextButton();

                } else {
                    accountHintView.setVisibility(View.INVISIBLE);
                    updateNextButton();
                }
            }
        });
        // Same pattern for the confirmation field.
        confirmNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    confirmHintView.setVisibility(View.VISIBLE);
                    updateNextButton();
                } else {
                    confirmHintView.setVisibility(View.INVISIBLE);
                    updateNextButton();
                }
            }
        });
    }

    /**
     * Binds all seven views; these ids must exist in activity_link_done or the casts yield null
     * fields.
     */
    private void findViews() {
        routingHintView = (TextView) findViewById(R.id.routing_hint_tv);
        accountHintView = (TextView) findViewById(R.id.account_hint_tv);
        confirmHintView = (TextView) findViewById(R.id.confirm_hint_tv);

        routingNumberEdit = (EditText) findViewById(R.id.routing_number_edittext);
        accountNumberEdit = (EditText) findViewById(R.id.account_number_edittext);
        confirmNumberEdit = (EditText) findViewById(R.id.confirm_number_edittext);

        nextButton = (Button) findViewById(R.id.next_button);
    }


    /**
     * Called after every change in any field, so the button always reflects all three at once. For
     * example, routing "123", account "456" and confirm "  " trims the confirm value to empty and
     * disables the button.
     */
    public void updateNextButton() {
        String routingNumber = routingNumberEdit.getText().toString().trim();
        String accountNumber = accountNumberEdit.getText().toString().trim();
        String confirmNumber = confirmNumberEdit.getText().toString().trim();

        if (TextUtils.isEmpty(routingNumber) || TextUtils.isEmpty(accountNumber) || TextUtils.isEmpty(confirmNumber)) {
            // Inactive look and disabled state together, so the button cannot be pressed while any
            // field is blank.
            nextButton.setBackground(getResources().getDrawable(R.drawable.link_bank_next_no_bgc));
            nextButton.setTextColor(getResources().getColor(R.color.color_99ffffff));
            nextButton.setEnabled(false);
        } else {
            // All three fields hold non-blank text; no format or matching check is made here.
            nextButton.setBackground(getResources().getDrawable(R.drawable.link_bank_next_bgc));
            nextButton.setTextColor(Color.WHITE);
            nextButton.setEnabled(true);
        }
    }


}
