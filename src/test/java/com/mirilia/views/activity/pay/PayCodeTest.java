package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.standin.PayCommands;
import com.mirilia.views.activity.shop.ShanhuiOrderInfoActivity;
import com.mirilia.views.web.WebViewActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.net.URL;

/** Payment code: opened with the payment PIN, it pays a shop from the balance (the order shows) or the card */
public class PayCodeTest extends PayTestBase {

    @Test
    public void thePaymentCodePaysAShopFromTheBalanceOrTheCard() throws Exception {
        FragmentActivity main = startHome(10002);
        waitFor(CardManager.getInstance()::hasPassword, 10000);
        openTab(main, R.id.main_tab_me);
        Activity code = follow(main, "Pay code");
        Activity check = follow(code, "Open payment code");
        typePin(check, R.id.v_activity_pay_pwd, "135790");
        resultTo(code, check);
        TextView digits = code.findViewById(R.id.tv_code);
        waitFor(() -> digits.getText().length() > 0, 10000);
        assertEquals("Balance", text(code, R.id.card_number));
        // the more menu's FAQ opens the service center's questions, for this user
        tap(code, R.id.img_qrpay_more);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "Faq");
        Intent faq = shadowOf(code).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        String url = faq.getStringExtra("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "web_app.php?m=App&a=serviceCenter&Uid=10002"));
        assertTrue(read(new URL(url).openConnection()).contains("Service center"));

        // the bookshop (alone in its city) scans the code and charges 8.50
        String payCode = digits.getText().toString().replace(" ", "");
        assertNotNull(PayCommands.scanPayCode(server.state(), payCode, "3201", new BigDecimal("8.50")));
        Activity order = next(code);
        assertEquals(ShanhuiOrderInfoActivity.class, order.getClass());
        assertEquals(new BigDecimal("111.50"), server.state().user(10002).balance);
        waitForText(order, "Queen Street Books"); // the loaded order opens its shop
        tap(order, R.id.rl_shop_body);
        waitForText(next(order), "Queen Street Books");

        // back on the code, the user (who never chose a city) picks the saved card; the next scan charges the card
        order.finish();
        back(order, code);
        tap(code, R.id.ll_card);
        Activity chooser = next(code);
        waitForText(chooser, "**** 4242");
        click(chooser, "**** 4242");
        resultTo(code, chooser);
        waitFor(() -> !digits.getText().toString().replace(" ", "").equals(payCode), 10000);
        assertEquals("**** 4242", text(code, R.id.card_number));
        assertNotNull(PayCommands.scanPayCode(server.state(), digits.getText().toString().replace(" ", ""), "3001", new BigDecimal("20")));
        assertEquals(new BigDecimal("111.50"), server.state().user(10002).balance);
    }
}
