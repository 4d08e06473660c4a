package com.mirilia.views.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.mirilia.activity.R;
import com.mirilia.standin.HomeCommands;
import com.mirilia.standin.RechargeCommands;
import com.mirilia.views.fragments.recharge.RechargeCardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/** Recharge: airtime for a mobile number, fuel cards and their top-up, a redeemed code (mobile and fuel in China) */
public class RechargeJobsTest extends RechargeTestBase {

    @Test
    public void airtimeIsBoughtForAMobileNumber() throws Exception {
        Activity mobile = fromMeInShanghai("话费充值");
        type(mobile, R.id.edit_activity_recharge_mobile_phone_number, "13912345678");
        waitForText(mobile, "(Shanghai China Mobile)");
        click(mobile, "¥ 30 yuan");
        pin(mobile, "135790");
        waitFor(mobile::isFinishing, 10000);
        Activity paid = next(mobile);
        // the payment's result opens the orders and the top-up's detail over them
        waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null, 10000);
        Intent started;
        do {
            started = shadowOf(paid).getNextStartedActivity();
        } while (!RechargeOrderInfoActivity.class.getName().equals(started.getComponent().getClassName()));
        Activity detail = bringUp(started);
        waitForText(detail, "30 yuan");
        // 29.70 yuan, at 7 to the dollar, on Bob's card
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("Number: 13912345678", "Total: $4.25")));
        assertEquals(new BigDecimal("120.00"), server.state().user(10002).balance);
    }

    @Test
    public void aFuelCardIsAddedAndToppedUp() throws Exception {
        Activity petro = fromMeInShanghai("油卡充值");
        addAndChooseFuelCard(petro);
        waitForText(petro, "************1234");
        click(petro, "¥100 yuan");
        pin(petro, "135790");
        waitFor(petro::isFinishing, 10000);
        assertEquals("100 yuan for 9012345678901234", topUp(10002).getAsJsonArray("Goods").get(0).getAsJsonObject().get("goods_name").getAsString());
    }

    @Test
    public void aFuelCardOfTheOtherCompanyIsCheckedAddedUnboundAndToppedUpOnItsTab() throws Exception {
        Activity petro = fromMeInShanghai("油卡充值");
        click(petro, "Sinopec");
        // the second company's card is typed in a dialog: its numbers start with 100011
        click(sinopec(petro), "Add a fuel card");
        Activity cards = shows(petro);
        waitForText(cards, "Add a fuel card");
        click(cards, "Add a fuel card");
        Dialog dialog = ShadowDialog.getLatestDialog();
        addInDialog(dialog, "9012345678901234");
        assertEquals("卡号输入有误", toast());
        addInDialog(dialog, "1000111234567890123");
        waitForText(cards, "***************0123");
        click(cards, "Edit card");
        Activity detail = shows(cards);
        click(detail, "Unbind this card");
        resultTo(cards, detail);
        waitFor(() -> !texts(cards).contains("***************0123"), 10000);
        // added again and picked: the tab's card pays (the tab tapped above shows its page)
        click(cards, "Add a fuel card");
        addInDialog(ShadowDialog.getLatestDialog(), "1000111234567890123");
        waitForText(cards, "***************0123");
        click(cards, "***************0123");
        resultTo(petro, cards);
        click(sinopec(petro), "¥100 yuan");
        pin(petro, "135790");
        waitFor(petro::isFinishing, 10000);
        assertEquals("100 yuan for 1000111234567890123", topUp(10002).getAsJsonArray("Goods").get(0).getAsJsonObject().get("goods_name").getAsString());
    }

    @Test
    public void anotherAppsCardBroadcastTopsNothingUp() throws Exception {
        // Bob buys airtime by his PIN: its pay evidence is kept for his next payments
        FragmentActivity main = inShanghai(10002);
        openTab(main, R.id.main_tab_me);
        click(main, "话费充值");
        Activity mobile = shows(main);
        type(mobile, R.id.edit_activity_recharge_mobile_phone_number, "13912345678");
        waitForText(mobile, "(Shanghai China Mobile)");
        click(mobile, "¥ 30 yuan");
        pin(mobile, "135790");
        back(mobile, main);
        int orders = HomeCommands.shopping(server.state()).orders(10002).size();
        // his fuel card, an amount, and while the PIN is asked another app sends the card action
        click(main, "油卡充值");
        Activity petro = shows(main);
        addAndChooseFuelCard(petro);
        click(petro, "¥100 yuan");
        cardBroadcastFromOtherApp();
        letRun();
        assertEquals(orders, HomeCommands.shopping(server.state()).orders(10002).size());
    }

    @Test
    public void aCodeIsRedeemedIntoTheCoinOnce() throws Exception {
        Activity assets = fromMeTab(10001, "$DR");
        click(assets, "Redeem a code");
        Activity redeem = shows(assets);
        type(redeem, R.id.exchange_exit, "ABCDE12345FGHIJ");
        click(redeem, "Redeem");
        Activity details = shows(redeem);
        assertTrue(texts(details).toString(), texts(details).contains("50.00"));
        assertEquals(new BigDecimal("170.00"), RechargeCommands.coins(server.state(), 10001, "$DR"));
        type(redeem, R.id.exchange_exit, "ABCDE12345FGHIJ");
        click(redeem, "Redeem");
        waitFor(() -> "This code was used already.".equals(toast()), 10000);
    }

    /** Bob, in Shanghai, taps the me tab's entry: the screen it opens */
    private Activity fromMeInShanghai(String entry) throws Exception {
        FragmentActivity main = inShanghai(10002);
        openTab(main, R.id.main_tab_me);
        click(main, entry);
        return shows(main);
    }

    /** The Sinopec tab's page of the fuel top-up */
    private static android.view.View sinopec(Activity petro) {
        return ((FragmentActivity) petro).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RechargeCardFragment).skip(1).findFirst().get().getView();
    }

    @Test
    public void aFuelCardWhoseKindsOfPaperDidNotLoadIsNotSent() throws Exception {
        Activity petro = fromMeInShanghai("油卡充值");
        click(petro, "Add a fuel card");
        Activity cards = shows(petro);
        waitForText(cards, "Add a fuel card");
        // the add screen opens offline, so the kinds of paper don't load
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        click(cards, "Add a fuel card");
        Activity add = shows(cards);
        letRun();
        shadowOf(network).setActiveNetworkInfo(online);
        type(add, R.id.edit_activity_recharge_add_petro_card_number, "9012345678901234");
        type(add, R.id.edit_activity_recharge_add_petro_card_user, "Bob Stone");
        type(add, R.id.edit_activity_recharge_add_petro_paperwork_num, "P1234567");
        click(add, "Add the card");
        letRun();
        assertFalse(add.isFinishing());
    }

    /** Types the card's number in the add dialog and adds it */
    private static void addInDialog(Dialog dialog, String number) {
        ((android.widget.EditText) dialog.findViewById(R.id.edit_dialog_recharge_petro_add_card)).setText(number);
        dialog.findViewById(R.id.btn_dialog_recharge_petro_add_card_ok).performClick();
    }

    /** The user's last top-up order, as the Orders tab lists it */
    private JsonObject topUp(int uid) {
        List<JsonObject> orders = HomeCommands.shopping(server.state()).orders(uid);
        JsonObject last = orders.get(orders.size() - 1);
        assertEquals("topup", last.get("type").getAsString());
        return last;
    }

    /** Bob adds his fuel card on the fuel screen's card list and chooses it */
    private void addAndChooseFuelCard(Activity petro) throws Exception {
        click(petro, "Add a fuel card");
        Activity cards = shows(petro);
        waitForText(cards, "Add a fuel card");
        click(cards, "Add a fuel card");
        Activity add = shows(cards);
        type(add, R.id.edit_activity_recharge_add_petro_card_number, "9012345678901234");
        type(add, R.id.edit_activity_recharge_add_petro_card_user, "Bob Stone");
        type(add, R.id.edit_activity_recharge_add_petro_paperwork_num, "P1234567");
        click(add, "Add the card");
        resultTo(cards, add);
        waitForText(cards, "************1234");
        click(cards, "************1234");
        resultTo(petro, cards);
    }
}
