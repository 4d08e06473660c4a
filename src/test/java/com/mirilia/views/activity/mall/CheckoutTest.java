package com.mirilia.views.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.activity.R;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.standin.HomeCommands;
import com.mirilia.standin.ServerState;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Checking out: the cashier the cart opens, and the screens it opens past the blanked colour that
 * stops it (promo code, sharing, the mutual-aid result, a shop's submit screen).
 */
public class CheckoutTest extends MallTestBase {

    @Test
    public void theCashierTotalsTheSelectionAndStopsAtTheBlankedColour() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_cart);
        waitForText(main, "Phone Charger");
        click(main, "Select all");
        click(main, "Check out");
        ActivityController<CashierActivity> cashier = Robolectric.buildActivity(CashierActivity.class, asks(CashierActivity.class));
        try {
            cashier.setup();
            throw new AssertionError("the cashier got past its blanked strings");
        } catch (StringIndexOutOfBoundsException | IllegalStateException e) {
            // Color.parseColor("") once it has totalled, or, when the shipping address comes back
            // first, MallDbUtil.getAddressList reading the tax column by a blanked name
            String where = Arrays.toString(e.getStackTrace());
            assertTrue(where, where.contains("CashierActivity.updateTotal") || where.contains("MallDbUtil.getAddressList"));
        }
        // the total it pays from: 1 x 39.00 + 2 x 12.50 + 1 x 9.90
        Field cartTotal = CashierActivity.class.getDeclaredField("cartTotal");
        cartTotal.setAccessible(true);
        assertEquals(73.9, cartTotal.getDouble(cashier.get()), 0.001);
        // the phone would have closed it: what it asked for lands on no screen
        cashier.pause().stop().destroy();
    }

    @Test
    public void theCashierOfAUserWithNoShippingAddressAsksForOne() throws Exception {
        // Carol has no shipping address: the server's reply to the cashier holds no address
        HomeCommands.shopping(server.state()).add(10003, "301", 1);
        FragmentActivity main = startHome(10003);
        openTab(main, R.id.main_tab_cart);
        waitForText(main, "Green Tea");
        click(main, "Select all");
        click(main, "Check out");
        ActivityController<CashierActivity> cashier = Robolectric.buildActivity(CashierActivity.class, asks(CashierActivity.class));
        // each total the cashier draws stops at the blanked colour; its other messages still come
        try {
            cashier.setup();
        } catch (StringIndexOutOfBoundsException e) {
            String where = Arrays.toString(e.getStackTrace());
            assertTrue(where, where.contains("CashierActivity.updateTotal"));
        }
        Intent asked = nextPastBlankedColour(cashier.get());
        // it asks her to find her address on the map
        assertEquals(MapSearchActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(1, asked.getIntExtra("type", 0));
        assertFalse(cashier.get().isFinishing());
        cashier.pause().stop().destroy();
    }

    /** The screen the cashier starts next, waited for past each total it draws that stops at the blanked colour */
    private Intent nextPastBlankedColour(Activity cashier) {
        for (int stops = 0; ; stops++) {
            try {
                waitFor(() -> shadowOf(cashier).peekNextStartedActivity() != null, 10000);
                return shadowOf(cashier).getNextStartedActivity();
            } catch (StringIndexOutOfBoundsException e) {
                if (stops == 20 || !Arrays.toString(e.getStackTrace()).contains("CashierActivity.updateTotal")) {
                    throw e;
                }
            }
        }
    }

    @Test
    public void aPromoCodeGivesItsCouponOnce() throws Exception {
        FragmentActivity main = startHome();
        // the cashier's promo row opens the screen
        PromoCodeActivity.start(main, 1);
        Activity promo = bringUp(shadowOf(main).getNextStartedActivity());
        EditText code = promo.findViewById(R.id.edit_mall_promo_code);
        code.setText("WINTER");
        tap(promo, R.id.btn_mall_promo_code_submit);
        waitFor(() -> "This promo code is not valid.".equals(text(promo, R.id.error_tv)), 10000);

        code.setText("summer5");
        tap(promo, R.id.btn_mall_promo_code_submit);
        waitFor(promo::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());

        Activity again = bringUp(new Intent(main, PromoCodeActivity.class));
        ((EditText) again.findViewById(R.id.edit_mall_promo_code)).setText("SUMMER5");
        tap(again, R.id.btn_mall_promo_code_submit);
        waitFor(() -> "You have used this promo code already.".equals(text(again, R.id.error_tv)), 10000);
    }

    @Test
    public void sharingTheCartReturnsThePlatformAndTheResultPageMore() throws Exception {
        FragmentActivity main = startHome();
        // the cashier's share button, then a completed share
        Activity share = bringUp(new Intent(main, ShareMenuDialogActivity.class));
        click(share, "Facebook");
        assertEquals(1, shadowOf(share).getResultIntent().getIntExtra("ShareIndex", -1));
        Activity result = bringUp(new Intent(main, MutualAidResultDialogActivity.class));
        tap(result, R.id.more_iv);
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void aShopsSubmitScreenTakesNoAmount() throws Exception {
        FragmentActivity main = startHome();
        JsonElement shop = ServerState.data("shops.json").getAsJsonArray().get(0);
        // nothing starts it; it reads the shop under a blanked key
        Activity submit = bringUp(new Intent(main, MallSubmitActivity.class)
                .putExtra("", ProducerWebService.parseBusiness(new JSONObject(shop.toString()))));
        assertTrue(texts(submit).contains("Hudson Coffee Bar"));
        // an amount must match a blanked pattern, which only "" does: it is taken back
        EditText total = submit.findViewById(R.id.et_inputtotalsum);
        total.setText("20");
        assertEquals("", total.getText().toString());
    }

    @Test
    public void aShopsPromotionStaysOfferedWhenItsRowIsTapped() throws Exception {
        FragmentActivity main = startHome();
        JsonElement shop = ServerState.data("shops.json").getAsJsonArray().get(0);
        Activity submit = bringUp(new Intent(main, MallSubmitActivity.class)
                .putExtra("", ProducerWebService.parseBusiness(new JSONObject(shop.toString()))));
        // the shop's promotion list arrives: its one promotion is offered
        Field listener = CustomerMovementManager.class.getDeclaredField("shanhuiListCallback");
        listener.setAccessible(true);
        ((CustomerMovementManager.ShanhuiListCallback) listener.get(CustomerMovementManager.getInstance()))
                .onShanhuiListReceived(new ArrayList<>(Arrays.asList(UserMoventData.GoodsMoventData.parseFromJsonObj(new JSONObject(
                        "{id: 7, title: '$2 off $10', full_money: 10, minus_money: 2, per_full: 0, type: 'default'}")))));
        View row = submit.findViewById(R.id.movent_buy_lyt);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(texts(submit).contains("$2 off $10"));
    }
}
