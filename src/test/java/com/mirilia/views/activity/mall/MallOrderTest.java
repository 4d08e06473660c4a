/*
 * Opens mall orders from the Orders tab and checks an order's detail, its tracking, a return, a
 * complaint and the questionnaire after payment. orderDetail signs in as the given user, opens the
 * Orders tab, waits for the pull-to-refresh list to fill, clicks the row with the order number and
 * returns the detail screen it opens. The results are read from the test server's mall state
 * through MallCommands: the services, complained and answered collections.
 */
package com.mirilia.views.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.ProductGoodsBean;
import com.mirilia.standin.MallCommands;
import com.stay.pull.lib.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** A mall order from the Orders tab: its detail, tracking, a return, a complaint, the questionnaire */
public class MallOrderTest extends MallTestBase {

    @Test
    public void theDetailShowsTheOrdersLinesTotalsAndAddress() throws Exception {
        Activity detail = orderDetail(10001, "E20240001");
        // The two lines add up as $39.0 + $12.5 = $51.50, and the total is expected both as
        // "$51.50" and as "$51.5".
        waitForText(detail, "Ordered", "Alice Walker", "350 5th Ave Apt 12, New York, NY 10118", "Wireless Earbuds",
                "x1", "Paid $39.0", "Phone Charger", "x1", "Paid $12.5", "$51.50", "$51.5", "E20240001");
        // a paid order that has not left yet takes no return
        assertFalse(row(detail, "Wireless Earbuds").findViewById(R.id.tv_adapter_ay_mall_shop_order_item_service).isEnabled());
    }

    @Test
    public void aShippedOrderIsTrackedAndALineReturned() throws Exception {
        Activity detail = orderDetail(10002, "E20240005");
        waitForText(detail, "Shipped", "Cotton T-Shirt");

        // The status row opens a web view, and page reads its HTML so the tracking text can be
        // checked.
        tap(detail, R.id.layout_ay_mall_order_status);
        Activity tracking = shows(detail);
        String html = page(tracking, R.id.webview_activity_webview);
        assertTrue(html, html.contains("Shipped by Everyday Wear"));
        row(detail, "Cotton T-Shirt").findViewById(R.id.tv_adapter_ay_mall_shop_order_item_service).performClick();
        Activity service = shows(detail);
        tap(service, R.id.return_layout);
        // The return reasons come up as the latest dialog, and its decor view is searched for the
        // reason and the submit button.
        View reasons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(reasons, "Wrong item was sent");
        reasons.findViewById(R.id.submit_tv).performClick();
        waitFor(service::isFinishing, 10000);
        // A return is recorded under the key "order/goods", here order E20240005 and goods 201.
        assertTrue(MallCommands.mall(server.state()).services.contains("E20240005/201"));
    }

    @Test
    public void aDeliveredOrderTakesAComplaint() throws Exception {
        // the detail of a delivered order colours its complaint row with a blanked colour
        try {
            // If the detail opens, this AssertionError is an Error, not a RuntimeException, so the
            // catch below lets it through and the test fails.
            orderDetail(10002, "E20240006");
            throw new AssertionError("the complaint row's colour is set");
        } catch (RuntimeException e) {
            // Only these two exception types are accepted, and the message shows whatever else was
            // thrown.
            assertTrue(String.valueOf(e), e instanceof StringIndexOutOfBoundsException || e instanceof IllegalArgumentException);
        }
        // the complaint screen, as that row opens it for the order's lines
        ProductGoodsBean tea = new com.google.gson.Gson().fromJson(
                "{\"goods_id\": \"301\", \"goods_name\": \"Green Tea\", \"order_id\": \"E20240006\", \"goods_num\": \"3\"}", ProductGoodsBean.class);
        // The complaint screen is started directly, with its goods as a Serializable list and the
        // order number.
        Activity complaint = bringUp(new android.content.Intent(app, ComplaintActivity.class)
                .putExtra("goods", (java.io.Serializable) Collections.singletonList(tea)).putExtra("orderId", "E20240006"));
        tap(complaint, R.id.submit_tv);
        // Submitting with no reason text is refused with a toast, and the screen stays open.
        assertEquals("Please select a complaint reason.", toast());
        ((EditText) complaint.findViewById(R.id.order_evaluate_tv)).setText("The tea arrived crushed.");
        tap(complaint, R.id.submit_tv);
        waitFor(complaint::isFinishing, 10000);
        // Once the text is submitted, the screen finishes and the server records a complaint for
        // the order.
        assertTrue(MallCommands.mall(server.state()).complained.contains("E20240006"));
    }

    @Test
    public void theQuestionnaireFollowsTheRewardOfAPaidOrder() throws Exception {
        FragmentActivity main = startHome();
        // the payment result opens the paid order with its reward
        ProductOrderInfoActivity.startWithOrderIdAndPresent(main, "E20240001", true);
        Activity detail = bringUp(shadowOf(main).getNextStartedActivity());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("51"), 10000);
        // Confirming the reward dialog is what brings up the questionnaire, which is told apart by
        // its submit_tv.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_dialog_ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.submit_tv) != null, 10000);
        Dialog questions = ShadowDialog.getLatestDialog();
        // its answers' ids are blanked: closing it sends the questionnaire back unanswered
        questions.findViewById(R.id.close_iv).performClick();
        // Closing the questionnaire still reports it for user 10001, and the detail screen stays
        // open.
        waitFor(() -> MallCommands.mall(server.state()).answered.contains(10001), 10000);
        assertFalse(detail.isFinishing());
    }

    /** The user opens the order from the Orders tab */
    private Activity orderDetail(int uid, String orderId) throws Exception {
        FragmentActivity main = startHome(uid);
        openTab(main, R.id.main_tab_order);
        // The pull-to-refresh wrapper holds the real ListView, and that inner list has the rows
        // and their Order items.
        ListView orders = ((PullToRefreshListView) main.findViewById(R.id.listViewBody)).getRefreshableView();
        waitFor(() -> orders.getCount() > 0, 10000);
        // Every row is checked, and each one whose order number matches is clicked.
        for (int i = 0; i < orders.getCount(); i++) {
            if (orderId.equals(((com.mirilia.model.shop.Order) orders.getItemAtPosition(i)).getOrder_number())) {
                orders.performItemClick(null, i, i);
            }
        }
        return shows(main);
    }
}
