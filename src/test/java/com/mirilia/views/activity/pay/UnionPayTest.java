package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.activity.R;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.pay.union.UnionPayAddCardFirstActivity;
import com.mirilia.views.activity.pay.union.UnionPayAddCardSendCodeActivity;

import org.junit.Test;

/**
 * UnionPay card binding in three steps: the card number, the holder's identity paper (its kinds
 * from the stand-in), then the SMS code step. Nothing in the app starts the first step.
 */
public class UnionPayTest extends PayTestBase {

    @Test
    public void aCardNumberLeadsThroughTheIdentityPaperToTheCodeStep() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        Activity first = open(main, new Intent(main, UnionPayAddCardFirstActivity.class));
        click(first, "Next");
        assertEquals("请输入", toast());
        type(first, R.id.edit_pay_unionpay_card_number, "6222020200112233");
        Activity second = follow(first, "Next");
        waitForText(second, "Passport");
        Activity code = follow(second, "Agree and continue");
        assertEquals(UnionPayAddCardSendCodeActivity.class, code.getClass());
    }
}
