package com.mirilia.views.activity.paylater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.activity.R;
import com.mirilia.views.custom_views.NumberRollingView;
import com.mirilia.views.activity.wallet.WalletTestBase;

import org.junit.Test;

/**
 * Pay-later bills of Bob, whose account is open: bought in four installments each (two things
 * last month, one this month), $36.24 is due this month
 */
public class PaylaterBillsTest extends WalletTestBase {

    /** Bob's pay-later screen, as the Me tab opens it for an open account */
    private Activity paylater() throws Exception {
        Activity paylater = fromMeTab(10002, "PayLater");
        assertEquals(PaylaterServiceAddActivity.class, paylater.getClass());
        waitForText(paylater, "$36.24");
        return paylater;
    }

    @Test
    public void anInstallmentOfAnOrderIsPaid() throws Exception {
        Activity paylater = paylater();
        // the spending power left: $2,000.00 less the $119.97 of installments not paid yet
        waitForText(paylater, "1,880.00");
        click(paylater, "View Details");
        Activity list = next(paylater);
        // the three tabs load apart: the order's row on the first, Due, opens it
        View due = list.findViewById(R.id.lv);
        waitFor(() -> texts(due).contains("# ORD1003"), 10000);
        click(due, "# ORD1003");
        Activity order = next(list);
        assertEquals(PayalterOrderDetailActivity.class, order.getClass());
        click(order, "$11.25");
        pin(order, "135790");
        waitFor(order::isFinishing, 10000);
        // the pay-later screen hears of the payment and shows what is left due
        waitForText(paylater, "$24.99");
    }

    @Test
    public void anotherAppsCardBroadcastPaysNeitherAnInstallmentNorTheBill() throws Exception {
        Activity paylater = paylater();
        Activity list = follow(paylater, "View Details");
        View due = list.findViewById(R.id.lv);
        waitFor(() -> texts(due).contains("# ORD1003"), 10000);
        click(due, "# ORD1003");
        Activity order = next(list);
        // the PIN pad is up for the installment when another app says a card was added
        click(order, "$11.25");
        cardBroadcastFromOtherApp();
        letRun();
        assertFalse(order.isFinishing());
        pin(order, "135790");
        waitFor(order::isFinishing, 10000);
        waitForText(paylater, "$24.99");
        // after that PIN, the same when the PIN pad is up for this month's bill
        Activity bill = bill(paylater);
        click(bill, "Confirm");
        Activity repay = next(bill);
        click(repay, "Confirm");
        cardBroadcastFromOtherApp();
        letRun();
        assertFalse(repay.isFinishing());
    }

    @Test
    public void theHistoryListsNoOrderThatIsStillDue() throws Exception {
        Activity list = follow(paylater(), "View Details");
        click(list, "History");
        // the third page: none of Bob's orders is paid off yet
        View history = ((ViewGroup) list.findViewById(R.id.main_viewpager)).getChildAt(2);
        waitFor(() -> history.findViewById(R.id.ll_erro).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.lv)).getAdapter().getItemCount());
    }

    /** The bill of this month and the next, which nothing in the app opens: it opens over the pay-later screen */
    private Activity bill(Activity paylater) throws Exception {
        paylater.startActivity(new Intent(paylater, BillDetailActivity.class));
        Activity bill = next(paylater);
        waitFor(() -> texts(bill).contains("Amount Due This Month") || texts(bill).contains("This month's bill has been paid."), 10000);
        return bill;
    }

    @Test
    public void thisMonthsBillIsRepaid() throws Exception {
        Activity paylater = paylater();
        Activity bill = bill(paylater);
        assertTrue(texts(bill).contains("36.24"));
        click(bill, "Confirm");
        Activity repay = next(bill);
        assertEquals(RepayMentActivity.class, repay.getClass());
        assertTrue(texts(repay).contains("36.24"));
        click(repay, "Confirm");
        pin(repay, "135790");
        waitFor(repay::isFinishing, 10000);
        waitForText(paylater, "$0.00");
    }

    @Test
    public void aBillSplitIntoInstallmentsAddsUpToItWithItsFee() throws Exception {
        Activity paylater = paylater();
        // nothing in the app opens the split: it opens over the pay-later screen for this month's bill
        BillInInstallmentActivity.start(paylater, "36.24", "1880.03");
        Activity split = next(paylater);
        // three months at 2.5%: $12.08 and $0.30 of the fee a month
        waitForText(split, "3 installments of $12.38");
        click(split, "Confirm installments");
        Activity done = next(split);
        assertEquals(InstallmentSuccessActivity.class, done.getClass());
        assertTrue(texts(done).contains("$36.24"));
        // this month's bill is paid by the plan; next month's holds its first installment
        Activity bill = bill(paylater);
        assertTrue(texts(bill).contains("This month's bill has been paid."));
        click(bill, texts(bill).stream().filter(text -> text.endsWith(".Pending")).findFirst().get());
        click(bill, "Installment");
        Activity plan = next(bill);
        assertEquals(InstallmentDetailsActivity.class, plan.getClass());
        // twelve months of $3.02 and the 8.8% fee of $3.19
        waitForText(plan, "Installment Balance: $39.43");
    }

    @Test
    public void theBillsOfEachMonthAndTheirRecordsShow() throws Exception {
        Activity bill = bill(paylater());
        click(bill, "Billing history");
        Activity all = next(bill);
        assertEquals(AllBiiisActivity.class, all.getClass());
        String lastMonth = java.time.LocalDate.now().minusMonths(1).getMonth().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US);
        waitForText(all, lastMonth);
        assertTrue(texts(all).contains("Paid"));
        assertTrue(texts(all).contains("Unpaid"));
        click(all, lastMonth);
        Activity month = next(all);
        assertEquals(MonthBillActivity.class, month.getClass());
        // the first installments of last month's two orders
        waitForText(month, "Watch box with glass top");
        assertTrue(texts(month).contains("$9.21"));
    }

    @Test
    public void aNegativeAmountRollsToItWithItsSign() throws Exception {
        Activity paylater = paylater();
        waitForText(paylater, "1,880.00");
        // the amount box rolls to what it is given, here a balance below zero (as the screen passes its whole dollars)
        NumberRollingView amount = paylater.findViewById(R.id.money_amount_tv);
        amount.setRollingText("-1,250");
        waitFor(() -> amount.getText().toString().endsWith("1,250.00"), 10000);
        assertEquals("-1,250.00", amount.getText().toString());
    }
}
