package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.standin.PayCommands;
import com.mirilia.views.activity.shop.ShanhuiOrderInfoActivity;

import org.junit.Test;

import java.math.BigDecimal;

/** P7 payment code: opened with the payment PIN, it pays a shop from the balance and shows the order */
public class PayCodeTest extends PayTestBase {

    @Test
    public void thePaymentCodePaysAShopFromTheBalance() throws Exception {
        FragmentActivity main = startHome(10002);
        waitFor(CardManager.getInstance()::hasPassword, 10000);
        openTab(main, R.id.main_tab_me);
        Activity code = follow(main, "Pay code");
        Activity check = follow(code, "Open payment code");
        typePin(check, R.id.v_activity_pay_pwd, "135790");
        resultTo(code, check);
        TextView digits = code.findViewById(R.id.tv_code);
        waitFor(() -> digits.getText().length() > 0, 10000);
        assertEquals("Balance", ((TextView) code.findViewById(R.id.card_number)).getText().toString());

        // the coffee bar scans the code and charges 8.50
        String payCode = digits.getText().toString().replace(" ", "");
        assertNotNull(PayCommands.scanPayCode(server.state(), payCode, "3001", new BigDecimal("8.50")));
        Activity order = next(code);
        assertEquals(ShanhuiOrderInfoActivity.class, order.getClass());
        assertEquals(new BigDecimal("111.50"), server.state().user(10002).balance);
    }
}
