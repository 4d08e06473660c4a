package com.mirilia.views.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.activity.R;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;

import org.junit.Test;

/** Changing the payment PIN: the old one first (a wrong one is refused), then the new one twice */
public class ChangePinTest extends PayTestBase {

    @Test
    public void theOldPinIsCheckedBeforeTheNewOneIsSet() throws Exception {
        storeAccount(10002);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        // nothing in the app starts the change: the screen opens as its mode names it
        Activity change = open(main, new Intent(main, PayPwdActivity.class).putExtra("ACTION_TYPE_TAG", PayPwdActivity.MODE_MODIFY_PWD));
        typePin(change, R.id.v_activity_pay_pwd, "111111");
        waitFor(() -> dialogTexts().contains("Wrong payment password. 4 tries left."), 10000);
        answer("Try again");
        typePin(change, R.id.v_activity_pay_pwd, "135790");
        waitForText(change, "Please enter a new payment PIN");
        typePin(change, R.id.v_activity_pay_pwd, "975310");
        typePin(change, R.id.v_activity_pay_pwd, "975310");
        click(change, "Confirm");
        waitFor(change::isFinishing, 10000);

        Activity check = open(main, new Intent(main, PayPwdCheckActivity.class).putExtra("ACTION_TYPE_TAG", PayPwdCheckActivity.ACTION_CHECK_RESULT));
        typePin(check, R.id.v_activity_pay_pwd, "975310");
        waitFor(check::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }
}
