/*
 * Collects a card number as the first step of adding a UnionPay card. When the next button is
 * tapped with a non-empty field, it opens the second step and passes the number along under the
 * extra key cardNumber.
 */
package com.mirilia.views.activity.pay.union;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.util.ToastUtils;

public class UnionPayAddCardFirstActivity extends MangerActivity{
    private Button nextButton;
    private EditText cardNumberEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_unionpay_add_first);
        nextButton = (Button)findViewById(R.id.btn_pay_unionpay_next);
        cardNumberEdit = (EditText)findViewById(R.id.edit_pay_unionpay_card_number);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows a toast and stays on this screen. Whitespace-only text is
                // not empty for TextUtils.isEmpty, so it passes through.
                if(TextUtils.isEmpty(cardNumberEdit.getText().toString())){
                    ToastUtils.showToast(UnionPayAddCardFirstActivity.this,"请输入");
                }else{
                    Intent intent = new Intent(UnionPayAddCardFirstActivity.this,UnionPayAddCardSecondActivity.class);
                    // The second step reads this exact key back from its launch intent and
                    // forwards it to the code screen.
                    intent.putExtra("cardNumber",cardNumberEdit.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
