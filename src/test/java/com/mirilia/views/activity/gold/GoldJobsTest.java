/*
 * Drives the gold wallet screens end to end for users 10001 and 10002, each step going through the
 * screens and then checking the server's recorded state rather than trusting what the screen
 * shows. Each test opens a screen from the me tab with fromMeTab, moves through the screens each
 * one starts with shows, and hands results back with resultTo. Sends, conversions and imports are
 * checked against coin holdings, while top-ups and withdrawals are checked against the dollar
 * balance. viewToast reads the wallet's own toast view, since its messages are not plain toast
 * text.
 */
package com.mirilia.views.activity.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.standin.RechargeCommands;
import com.mirilia.utils.QrCodeUtils;
import com.mirilia.views.activity.recharge.RechargeTestBase;
import com.mirilia.views.web.gold.EditBankCardWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;

/** Gold wallet: the me tab's wallet and coins: history, sending, converting, importing a key, top-up, withdrawal */
public class GoldJobsTest extends RechargeTestBase {

    /**
     * A private key typed into the import screen; importing it raises user 10001's $DR from 120.00
     * to 145.00, so it carries 25.00.
     */
    private static final String PAPER_WALLET = "0x73d912a2c3a54718c402f2eeac7d195df9e72f098d9408a29df468b719be8466";

    @Test
    public void aCoinIsSentToAScannedAddress() throws Exception {
        // User 10001 starts with 120.00 $DR; the refused send below checks that this figure stays
        // unchanged.
        Activity assets = fromMeTab(10001, "$DR");
        waitFor(() -> texts(assets).contains("120.00$DR"), 10000);
        assertTrue(texts(assets).contains("Opening balance"));
        click(assets, "Send");
        Activity send = shows(assets);
        click(send, "Scan a QR code");
        // the scanner reads a picture of Bob's receiving code
        File picture = new File(app.getCacheDir(), "code.png");
        // The try block closes the stream, so the PNG is fully written before the scanner reads
        // it.
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 300-pixel QR code holding user 10002's receiving address, the same value the
            // address field is later compared with.
            QrCodeUtils.encodeQrCodeCropped(RechargeCommands.address(10002), 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner intent the send screen started, taken from the shadow's queue so that it can
        // be replayed with a picture.
        Intent scan = shadowOf(send).getNextStartedActivity();
        // A copy of that intent with the picture's file URI as data starts the scanner, which then
        // decodes the image instead of a camera feed.
        Activity scanner = bringUp(new Intent(scan).setData(Uri.fromFile(picture)));
        waitFor(scanner::isFinishing, 10000);
        // Robolectric does not route activity results by itself, so the scanner's result code and
        // intent are fed back to the send screen here.
        shadowOf(send).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Activity to = shows(send);
        assertEquals(RechargeCommands.address(10002), text(to, R.id.edit_gold_ay_send_to_address));
        type(to, R.id.edit_gold_ay_send_to_address_value, "10");
        // the network fee: 0.50 and a tenth of a percent of the amount
        assertEquals("0.51$DR", text(to, R.id.tv_gold_ay_send_to_address_handling_fee));
        click(to, "Send");
        // The sender pays both amount and fee: 120.00 − 10 − 0.51 = 109.49.
        waitFor(() -> texts(to).contains("Available: 109.49 $DR"), 10000);
        // The recipient's holding is read from the server's state, not from any screen.
        assertEquals(new BigDecimal("25.00"), RechargeCommands.coins(server.state(), 10002, "$DR"));
    }

    @Test
    public void aSendToNoAddressIsRefused() throws Exception {
        Activity assets = fromMeTab(10001, "$DR");
        click(assets, "Send");
        Activity send = shows(assets);
        click(send, "Send to an address");
        Activity to = shows(send);
        // No user has this address, so the server refuses the transfer.
        type(to, R.id.edit_gold_ay_send_to_address, "0x1234");
        type(to, R.id.edit_gold_ay_send_to_address_value, "10");
        click(to, "Send");
        waitFor(() -> "The transfer failed".equals(viewToast()), 10000);
        // The refused send takes neither the amount nor the fee.
        assertEquals(new BigDecimal("120.00"), RechargeCommands.coins(server.state(), 10001, "$DR"));
    }

    @Test
    public void aCoinIsConvertedIntoDollarsAtItsRate() throws Exception {
        Activity assets = fromMeTab(10001, "DAR");
        click(assets, "Convert");
        Activity convert = shows(assets);
        // the coin converted into is picked among the user's coins
        convert.findViewById(R.id.iv_gold_ay_convert_show_icon).performClick();
        Activity coins = shows(convert);
        assertTrue(texts(coins).containsAll(Arrays.asList("$DR cashmoney", "DAR asset voucher")));
        click(coins, "DAR asset voucher");
        // The picked coin returns to the convert screen as an activity result.
        resultTo(convert, coins);
        // DAR is only sold: dollars buy it, 0.05 of it for one
        type(convert, R.id.edit_gold_ay_convert_edit_money, "40");
        // 40 × 0.05 = 2.00.
        assertEquals("2.00", text(convert, R.id.tv_gold_ay_convert_show_money));
        click(convert, "Convert");
        Activity detail = shows(convert);
        // The detail lists dollars paid, coins bought and the new holding; 5.00 after buying 2.00
        // means 3.00 were held before.
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("40.00 USD", "2.00 DAR", "5.00 DAR")));
        assertEquals(new BigDecimal("5.00"), RechargeCommands.coins(server.state(), 10001, "DAR"));
        // 500.00 − 40.00 = 460.00, with 500 being user 10001's starting dollar balance, as the
        // withdrawal test also shows.
        assertEquals(new BigDecimal("460.00"), server.state().user(10001).balance);
    }

    @Test
    public void theConversionShowsTheCentsTheRateGives() throws Exception {
        Activity assets = fromMeTab(10001, "$DR");
        click(assets, "Convert");
        Activity convert = shows(assets);
        // 0.29 of it at a dollar each are 0.29 dollars, not a cent less
        type(convert, R.id.edit_gold_ay_convert_edit_money, "0.29");
        // The shown amount must match the typed one to the cent.
        assertEquals("0.29", text(convert, R.id.tv_gold_ay_convert_show_money));
    }

    @Test
    public void aPaperWalletsKeyIsImportedOnce() throws Exception {
        Activity assets = fromMeTab(10001, "$DR");
        click(assets, "Import a private key");
        Activity key = shows(assets);
        type(key, R.id.edit_gold_ay_import, PAPER_WALLET);
        // The import button is an image, so it is clicked by id rather than by text.
        key.findViewById(R.id.iv_gold_ay_import).performClick();
        waitFor(() -> "The import is on its way".equals(viewToast()), 10000);
        // 120.00 + 25.00 = 145.00.
        assertEquals(new BigDecimal("145.00"), RechargeCommands.coins(server.state(), 10001, "$DR"));
        // The same key a second time is refused, and the toast says the import failed.
        type(key, R.id.edit_gold_ay_import, PAPER_WALLET);
        key.findViewById(R.id.iv_gold_ay_import).performClick();
        waitFor(() -> "The import failed".equals(viewToast()), 10000);
    }

    @Test
    public void theWalletIsToppedUpByCardAndShowsItsReceivingAddress() throws Exception {
        Activity wallet = fromMeTab(10002, "Wallet");
        waitFor(() -> texts(wallet).contains("120"), 10000);
        // The balance note is read from the web view's page, not from native text.
        assertTrue(page(wallet, R.id.activity_transactions_web_webview).contains("Your balance is in US dollars"));
        click(wallet, "Top up");
        Activity topUp = shows(wallet);
        click(topUp, "Receive crypto");
        Activity receive = shows(topUp);
        assertTrue(texts(receive).contains(RechargeCommands.address(10002)));
        // The back press closes the receive screen, and back then returns to the top-up screen
        // beneath it.
        receive.onBackPressed();
        back(receive, topUp);
        type(topUp, R.id.edit_gold_ay_topup_money, "50");
        click(topUp, "Next");
        pin(topUp, "135790");
        // The top-up screen's result reaches the wallet, which then refreshes its balance.
        resultTo(wallet, topUp);
        // 120 + 50 = 170.
        waitFor(() -> texts(wallet).contains("170"), 10000);
        assertEquals(new BigDecimal("170.00"), server.state().user(10002).balance);
        // the top-up's country button: the country picked there sets its currency
        click(wallet, "Top up");
        Activity again = shows(wallet);
        click(again, "Country");
        Activity countries = shows(again);
        click(countries, "Canada");
        resultTo(again, countries);
        assertEquals("C$", text(again, R.id.tv_gold_ay_topup_currency));
        // C$20 is credited at rates.json's 1.35 to the US dollar
        type(again, R.id.edit_gold_ay_topup_money, "20");
        click(again, "Next");
        pin(again, "135790");
        resultTo(wallet, again);
        // 20 / 1.35 = 14.8148…, credited as 14.81, so 170.00 + 14.81 = 184.81.
        assertEquals(new BigDecimal("184.81"), server.state().user(10002).balance);
    }

    @Test
    public void theLeastTopUpIsTaken() throws Exception {
        Activity wallet = fromMeTab(10002, "Wallet");
        waitFor(() -> texts(wallet).contains("120"), 10000);
        click(wallet, "Top up");
        Activity topUp = shows(wallet);
        // gold.json's min_pay
        type(topUp, R.id.edit_gold_ay_topup_money, "10");
        click(topUp, "Next");
        pin(topUp, "135790");
        resultTo(wallet, topUp);
        assertEquals(new BigDecimal("130.00"), server.state().user(10002).balance);
    }

    @Test
    public void anotherAppsCardBroadcastTopsNothingUp() throws Exception {
        Activity wallet = fromMeTab(10002, "Wallet");
        waitFor(() -> texts(wallet).contains("120"), 10000);
        click(wallet, "Top up");
        Activity topUp = shows(wallet);
        type(topUp, R.id.edit_gold_ay_topup_money, "50");
        click(topUp, "Next");
        // while the PIN is asked, another app sends the card action
        cardBroadcastFromOtherApp();
        letRun();
        assertEquals(new BigDecimal("120.00"), server.state().user(10002).balance);
    }

    @Test
    public void moneyIsWithdrawnToADebitCardAddedOnTheBanksPage() throws Exception {
        Activity wallet = fromMeTab(10001, "Wallet");
        waitFor(() -> texts(wallet).contains("500"), 10000);
        click(wallet, "Withdraw");
        Activity withdraw = shows(wallet);
        // no debit card yet: the bank's page adds one
        answer("Switch");
        Activity bank = shows(withdraw);
        assertTrue(page(bank, R.id.activity_edit_receive_money_card_web_webview).contains("Add a debit card"));
        // The bank form is sent straight to the server with the web view's cookies, so it runs in
        // the same session a page submission would use.
        URL save = new URL(server.baseUrl() + "server.php?s=/auth/bank/save&bank_name=First+City+Bank&bank_code=021000021&account=12344321");
        java.net.URLConnection form = save.openConnection();
        form.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(save.toString()));
        // The server answers with a script that calls the page's bridge.
        assertTrue(read(form).contains("JSInterface.setBank('{\"result\":1}');JSInterface.closePage();"));
        // That script does not run here, so the test calls the same two bridge methods on the web
        // view's JSInterface object itself.
        EditBankCardWebActivity.BankJsInterface js = (EditBankCardWebActivity.BankJsInterface) bridge(bank, R.id.activity_edit_receive_money_card_web_webview, "JSInterface");
        js.setBank("{\"result\":1}");
        js.closePage();
        resultTo(withdraw, bank);
        // The card shows the last four digits of account 12344321.
        waitFor(() -> texts(withdraw).contains("Card management: **** 4321"), 10000);
        type(withdraw, R.id.edt_balance, "100");
        click(withdraw, "Withdrawal");
        resultTo(wallet, withdraw);
        // 500.00 − 100 = 400.00.
        assertEquals(new BigDecimal("400.00"), server.state().user(10001).balance);
    }

    /** The text of the last toast that shows its own view (the wallet's) */
    private static String viewToast() {
        // Gives null until any toast has been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_gold_toast_import)).getText().toString();
    }
}
