/*
 * Tests the wealth screens reached from the Me tab: buying a fund with the wallet balance, moving
 * money into and out of the robo-advisor product, selling behind the payment PIN, the fund ranking
 * with its filter and web page, and the home page's groups. The private helpers chain together:
 * roboAdvisors opens Wealth and its Steady Growth | Balanced entry, steadyGrowth goes on to that
 * fund's detail, and buys fills in and confirms a buy screen. Each test then checks the screens'
 * texts, the wallet balance, and holdings read from the server's state through RechargeCommands.
 */
package com.mirilia.views.activity.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.standin.RechargeCommands;
import com.mirilia.views.activity.recharge.RechargeTestBase;
import com.mirilia.views.web.wealth.WealthProductWebActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Wealth: the funds of the me tab's Wealth page, bought, transferred in and out, ranked */
public class WealthJobsTest extends RechargeTestBase {

    @Test
    public void aFundIsBoughtWithTheWalletBalance() throws Exception {
        Activity fund = steadyGrowth(10001);
        // With the 1000 units held before the buy, at 1.2040 a unit, the total is 1204.00.
        assertEquals("Total ($) 1204.00", text(fund, R.id.tv_wealth_ay_fund_detail_total_money));
        click(fund, "Buy");
        buys(shows(fund), "150");
        // The wallet's 500.00 less the 150 bought leaves 350.00. Units are cut, not rounded, to
        // four places: 149.25 / 1.2040 is 123.96179..., so 1000 held units become 1123.9617.
        assertEquals(new BigDecimal("350.00"), server.state().user(10001).balance);
        // 150 less its fee of 0.75, at 1.2040 a unit
        assertEquals(new BigDecimal("1123.9617"), RechargeCommands.holdings(server.state(), 10001).get("F01"));
    }

    @Test
    public void moneyIsTransferredIntoAProductAndOutAgain() throws Exception {
        Activity detail = roboAdvisors(10001);
        click(detail, "Transfer in");
        Activity in = shows(detail);
        type(in, R.id.edit_wealth_ay_transfer_money, "150");
        click(in, "Transfer in");
        Activity inResult = shows(in);
        // Backing out of the result screen returns to the product detail, which then has to show
        // the new total.
        inResult.onBackPressed();
        back(inResult, detail);
        // 1204.00 plus the 149.25 that arrives (150 less a 0.75 fee) gives 1353.25. The total
        // changes only after the detail reloads, hence the wait of up to 10 s.
        waitFor(() -> text(detail, R.id.tv_wealth_ay_detail_total_money).equals("Total ($) 1353.25"), 10000);
        // The list is scrolled to its second row so that the transfer record is laid out before
        // its texts are read.
        scroll(detail, R.id.rc_wealth_ay_detail, 1);
        assertTrue(texts(detail).containsAll(Arrays.asList("Transfer in", "+149.25")));
        click(detail, "Transfer out");
        Activity out = shows(detail);
        type(out, R.id.edit_wealth_ay_transfer_out, "100");
        click(out, "Transfer out");
        Activity outResult = shows(out);
        // 100 less a 0.50 fee gives 99.50.
        assertEquals("99.50 transferred out", text(outResult, R.id.tv_wealth_ay_out_result_msg));
        // 500.00, less the 150 transferred in, plus the 99.50 transferred out, gives 449.50.
        assertEquals(new BigDecimal("449.50"), server.state().user(10001).balance);
    }

    @Test
    public void aFundIsSoldAboveThePasswordFreeAmountBehindThePaymentPin() throws Exception {
        Activity fund = steadyGrowth(10004);
        click(fund, "Sell");
        Activity sell = shows(fund);
        // more than the 200.00 that moves without the PIN
        type(sell, R.id.edit_wealth_ay_sell_money, "250");
        click(sell, "Sell");
        Activity pin = shows(sell);
        // 111111 is a wrong PIN for user 10004, so the sale must fail.
        typePin(pin, R.id.gv_wealth_pay_pwd, "111111");
        resultTo(sell, pin);
        waitFor(() -> app.getString(R.string.wrong_payment_password).equals(toast()), 10000);
        // The failed PIN leaves the balance at 300.00, untouched.
        assertEquals(new BigDecimal("300.00"), server.state().user(10004).balance);
        click(sell, "Sell");
        pin = shows(sell);
        // 246810 is this user's payment PIN, so the second attempt goes through.
        typePin(pin, R.id.gv_wealth_pay_pwd, "246810");
        resultTo(sell, pin);
        Activity result = shows(sell);
        // 250 less its fee of 1.24 reaches the wallet
        assertEquals("248.76 transferred out", text(result, R.id.tv_wealth_ay_out_result_msg));
        // 300.00 plus the 248.76 received gives 548.76.
        assertEquals(new BigDecimal("548.76"), server.state().user(10004).balance);
    }

    @Test
    public void theFundRankingOpensAFundsPageWhoseButtonBuysItAndLinkShowsItsProspectus() throws Exception {
        Activity wealth = fromMeTab(10001, "Wealth");
        waitForText(wealth, "Robo advisors");
        scroll(wealth, R.id.rc_wealth_home, 1);
        click(wealth, "More");
        Activity ranking = shows(wealth);
        // The ranking shows the three funds in this order before any filter is applied.
        assertEquals(Arrays.asList("Bold Growth", "Steady Growth", "Cash Reserve"), names(ranking));
        click(ranking, "All");
        // Tapping All opens a popup, and its Cash entry narrows the ranking to the cash funds.
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "Cash");
        waitFor(() -> names(ranking).equals(Collections.singletonList("Cash Reserve")), 5000);
        click(ranking, "Cash Reserve");
        Activity fundPage = shows(ranking);
        String html = page(fundPage, R.id.webview_wealth_ay_product);
        // The page's buy action carries the fund id F03 as JSON whose quotes are HTML-escaped in
        // the page source.
        assertTrue(html, html.contains("Cash Reserve") && html.contains("wx.actionFromJsWithParam('buy', '{&quot;id&quot;:&quot;F03&quot;}')"));
        // the page's Buy button
        ((WealthProductWebActivity.JsBridge) bridge(fundPage, R.id.webview_wealth_ay_product, "wx")).actionFromJsWithParam("buy", "{\"id\":\"F03\"}");
        buys(shows(fundPage), "50");
        // 500.00 less the 50 bought gives 450.00.
        assertEquals(new BigDecimal("450.00"), server.state().user(10001).balance);
        // The 250 units held before (the 250.00 total seen in the last test), plus the 50 less a
        // 0.25 fee at one unit a dollar, give 299.7500.
        assertEquals(new BigDecimal("299.7500"), RechargeCommands.holdings(server.state(), 10001).get("F03"));
        // the page's prospectus link: its two pages show
        ((WealthProductWebActivity.JsBridge) bridge(fundPage, R.id.webview_wealth_ay_product, "wx"))
                .getPdfUrl(html.replaceAll("(?s).*wx\\.getPdfUrl\\('(.*?)'\\).*", "$1").replace("&quot;", "\""));
        // The prospectus call above takes its argument from the page itself: the regex, with (?s)
        // so that .* spans newlines, keeps what sits between the quotes of wx.getPdfUrl('...'),
        // and &quot; is turned back into quotes so the bridge receives plain JSON.
        Activity pdf = shows(fundPage);
        waitFor(() -> texts(pdf).contains("Page 1 / 2"), 10000);
        // The PDF screen has to show its pages without its network-error layout.
        assertFalse(pdf.findViewById(R.id.layout_mall_universal_wb_network_error).isShown());
    }

    @Test
    public void theWealthPagesGroupsOpenAProductKindAndListTheFundsOfATab() throws Exception {
        Activity wealth = fromMeTab(10001, "Wealth");
        waitForText(wealth, "Robo advisors");
        // The home list is scrolled to position 3 so that the group row holding the pager is laid
        // out.
        scroll(wealth, R.id.rc_wealth_home, 3);
        // the group's second tab, swiped to, lists the money market funds
        ViewPager tabs = (ViewPager) ((RecyclerView) wealth.findViewById(R.id.rc_wealth_home)).findViewById(3);
        // Index 1 is the pager's second tab.
        tabs.setCurrentItem(1);
        waitFor(() -> texts(tabs).contains("Cash Reserve"), 10000);
        // the picks: a money market fund opens its kind's detail with what the user holds of it
        scroll(wealth, R.id.rc_wealth_home, 2);
        click(wealth, "Cash Reserve");
        Activity kind = shows(wealth);
        // The 250.00 total is what user 10001 holds of Cash Reserve.
        assertEquals("Total ($) 250.00", text(kind, R.id.tv_wealth_ay_other_detail_total_money));
    }

    /** The user opens the me tab's Wealth and there the robo advisors: their detail */
    private Activity roboAdvisors(int uid) throws Exception {
        Activity wealth = fromMeTab(uid, "Wealth");
        // The entry is clicked only once it shows, because the Wealth page fills in from the
        // server.
        waitForText(wealth, "Steady Growth | Balanced");
        click(wealth, "Steady Growth | Balanced");
        return shows(wealth);
    }

    /** The user opens the robo advisors and there the Steady Growth fund: its detail */
    private Activity steadyGrowth(int uid) throws Exception {
        Activity detail = roboAdvisors(uid);
        // The click is limited to the detail's list.
        click(detail.findViewById(R.id.rc_wealth_ay_detail), "Steady Growth");
        return shows(detail);
    }

    /** Types the amount on the buy screen and buys: the result screen says so */
    private void buys(Activity buy, String amount) throws Exception {
        type(buy, R.id.edit_wealth_ay_buy_money, amount);
        click(buy, "Buy");
        // The result text appends ".00" to the typed amount, so callers must pass whole numbers:
        // "12.5" would never match.
        assertEquals(amount + ".00 transferred in", text(shows(buy), R.id.tv_wealth_ay_result_stage_1_msg));
    }

    /** The names of the funds the ranking lists, top to bottom */
    private static List<String> names(Activity ranking) {
        List<String> names = new ArrayList<>();
        RecyclerView list = ranking.findViewById(R.id.rc_wealth_ay_sort);
        // getChildCount counts only the rows laid out on screen, not every item the adapter holds,
        // so a long ranking is cut to what fits.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_wealth_sort_title)).getText().toString());
        }
        return names;
    }
}
