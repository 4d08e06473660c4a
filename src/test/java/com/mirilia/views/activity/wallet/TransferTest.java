/*
 * Tests money transfers between Bob (uid 10002) and Alice (uid 10001) by driving their chat and
 * transfer screens and then reading balances from the server's state. The send helper covers the
 * payer's side: chat, the media panel's Transfer entry, the amount, then the PIN. transferToAlice
 * covers the payee's side: Bob pays through sendFromPhone, and Alice's chat opens the transfer
 * detail for that charge. Each test starts from one of these helpers and checks the next screen
 * started, its texts and both users' balances.
 */
package com.mirilia.views.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.mirilia.activity.R;
import com.mirilia.model.message.MsgTransferItem;
import com.mirilia.views.adapters.emoticons.MediaGridAdapter;
import com.mirilia.views.common.listeners.MessageStarter;

import org.junit.Test;

/** Money sent to a contact from a chat, received or sent back by the contact */
public class TransferTest extends WalletTestBase {

    /** The user's chat with the contact, opened as a contact's message button opens it */
    private Activity chat(int uid, String contactUid, String contactName) throws Exception {
        FragmentActivity main = startHome(uid);
        // The contact's message-button listener is called directly, with no view, so the chat
        // opens exactly as that button opens it.
        new MessageStarter(main, contactUid, contactName, "", true).onClick(null);
        return shows(main);
    }

    /** Bob sends Alice money from their chat: the amount, then his PIN */
    private Activity send(String money) throws Exception {
        // Bob (10002) opens his chat with Alice (10001), so every transfer from send goes from Bob
        // to Alice.
        Activity chat = chat(10002, "10001", "Alice Walker");
        // the chat's media panel: Transfer
        ((MediaGridAdapter.OnMediaClickListener) chat).onItemClick2(R.drawable.sl_media_item_transfer_account);
        Activity transfer = next(chat);
        assertEquals(TransferAccountsActivity.class, transfer.getClass());
        // The screen is ready once it shows the currency symbol, so the amount is typed only after
        // that.
        waitForText(transfer, "$");
        type(transfer, R.id.edt_money, money);
        click(transfer, "Transfer");
        return pin(transfer, "135790");
    }

    @Test
    public void moneySentFromAChatLeavesTheWalletAndWaitsForThePayee() throws Exception {
        Activity transfer = send("30");
        Activity done = next(transfer);
        assertEquals(TransferAccountsResultActivity.class, done.getClass());
        assertTrue(texts(done).contains("Alice Walker"));
        assertTrue(texts(done).contains("30.0"));
        // Bob's 120.00 drops by the 30 sent to 90.00. Alice stays at 500.00 because the money
        // waits until she receives it.
        assertEquals("90.00", server.state().user(10002).balance.toPlainString());
        assertEquals("500.00", server.state().user(10001).balance.toPlainString());
    }

    @Test
    public void moreThanTheWalletHoldsIsPaidByCard() throws Exception {
        Activity transfer = send("150");
        assertEquals(TransferAccountsResultActivity.class, next(transfer).getClass());
        // 150 is more than Bob's 120.00, yet his balance stays at 120.00: the card pays, not the
        // wallet.
        assertEquals("120.00", server.state().user(10002).balance.toPlainString());
    }

    @Test
    public void anotherAppsCardBroadcastSendsNoMoreMoney() throws Exception {
        Activity transfer = send("30");
        // The result screen is started but not used, so the transfer screen is still the one that
        // could start another.
        next(transfer);
        // the transfer screen is still open when another app says a card was added
        cardBroadcastFromOtherApp();
        letRun();
        // After the broadcast, no further activity has been started from the transfer screen.
        assertNull(shadowOf(transfer).peekNextStartedActivity());
    }

    /** Bob sent Alice money from his phone, and his chat message about it is tapped in Alice's chat */
    private Activity transferToAlice() throws Exception {
        String charge = sendFromPhone(10002, "135790", "10001", "30");
        // Bob's wallet drops from 120.00 to 90.00 as soon as the phone sends the money, before
        // Alice does anything.
        assertEquals("90.00", server.state().user(10002).balance.toPlainString());
        Activity chat = chat(10001, "10002", "Bob Stone");
        MsgTransferItem item = new MsgTransferItem();
        // The charge id returned by sendFromPhone ties the detail screen to Bob's payment.
        item.setCharge_id(charge);
        item.setCountry("United States");
        item.setCurrency_symbols("$");
        item.setMoney(30);
        MsgTransferDetailActivity.start(chat, "Bob Stone", item, true, 210);
        Activity detail = next(chat);
        waitForText(detail, "Receive");
        return detail;
    }

    @Test
    public void thePayeeReceivesTheMoney() throws Exception {
        Activity detail = transferToAlice();
        click(detail, "Receive");
        // The Receive button's text disappears once the server has answered; the wait allows up to
        // 10000 ms.
        waitFor(() -> !texts(detail).contains("Receive"), 10000);
        // Alice's 500.00 plus the 30 received gives 530.00, while Bob stays at 90.00.
        assertEquals("530.00", server.state().user(10001).balance.toPlainString());
        assertEquals("90.00", server.state().user(10002).balance.toPlainString());
        assertTrue(texts(detail).contains("Transfer accepted"));
    }

    @Test
    public void thePayeeSendsTheMoneyBack() throws Exception {
        Activity detail = transferToAlice();
        click(detail, "Refund");
        answer("Rejected");
        waitFor(() -> !texts(detail).contains("Receive"), 10000);
        // The refund returns the 30 to Bob, restoring his 120.00, and Alice keeps her 500.00.
        assertEquals("120.00", server.state().user(10002).balance.toPlainString());
        assertEquals("500.00", server.state().user(10001).balance.toPlainString());
        assertTrue(texts(detail).contains("Transfer rejected"));
    }
}
