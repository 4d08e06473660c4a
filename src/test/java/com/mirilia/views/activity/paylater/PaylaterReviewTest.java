package com.mirilia.views.activity.paylater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mirilia.activity.R;
import com.mirilia.model.Domain;
import com.mirilia.provider.SchoolProvider;
import com.mirilia.standin.WalletCommands;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.activity.wallet.WalletTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.ServerSocket;

/** The review of an application: a bank account confirmed by two deposits, a low score lifted by inviting contacts */
public class PaylaterReviewTest extends WalletTestBase {

    /** The bank account form, as the checkout opens it when the bank is to be linked by hand */
    private Activity bankAccount(int uid) throws Exception {
        Activity main = startHome(uid);
        Activity form = open(main, new Intent(main, LinkBankAccountThreeActivity.class));
        int[] fields = {R.id.account_name_edittext, R.id.routing_number_edittext, R.id.account_number_edittext, R.id.confirm_number_edittext};
        // The last two values must be equal, because the fourth field confirms the account number
        // in the third.
        String[] values = {"Alice Walker", "021000021", "4000123456", "4000123456"};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
        click(form, "Save");
        return next(form);
    }

    private void deposits(Activity confirm, String one, String two) {
        type(confirm, R.id.money_one_edittext, one);
        type(confirm, R.id.money_two_edittext, two);
        click(confirm, "Verify");
    }

    @Test
    public void theBankAccountIsConfirmedByItsTwoDeposits() throws Exception {
        Activity confirm = bankAccount(10001);
        assertEquals(ComfirmBankActivity.class, confirm.getClass());
        // what Alice's bank statement shows
        BigDecimal[] sent = WalletCommands.deposits(server.state(), 10001);
        // The amounts go in the reverse of the server's order, so this test passes only if the
        // pair is matched regardless of order.
        deposits(confirm, sent[1].toPlainString(), sent[0].toPlainString());
        Activity paylater = next(confirm);
        assertEquals(PaylaterServiceAddActivity.class, paylater.getClass());
        // the checkout's review of the bank link, polling, learns that the bank is confirmed
        paylater.startActivity(new Intent(paylater, PaylaterCalculatActivity.class).putExtra("plaid_state", 2));
        Activity review = next(paylater);
        // The review polls, so next gets a limit of 40000 instead of the default used elsewhere.
        assertEquals(PaylaterServiceAddActivity.class, next(review, 40000).getClass());
    }

    @Test
    public void depositsSentWhileTheServerIsUnreachableAreNotTakenAsConfirmed() throws Exception {
        Activity confirm = bankAccount(10001);
        BigDecimal[] sent = WalletCommands.deposits(server.state(), 10001);
        // the connection drops: nothing answers at the server's address any more
        Domain unreachable = serverDomain();
        // Port 0 makes the OS choose a free port. Try-with-resources closes the socket before any
        // request, so connections to that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            unreachable.setPort(String.valueOf(closed.getLocalPort()));
        }
        // The domain must be switched before Verify is tapped, or the amounts would still reach
        // the working server.
        DomainCache.setActiveDomain(unreachable);
        deposits(confirm, sent[1].toPlainString(), sent[0].toPlainString());
        // the screen stops waiting and stays, so the amounts can be sent again
        waitFor(() -> !confirm.findViewById(R.id.ll_loading).isClickable(), 20000);
        // peekNextStartedActivity returning null means no screen was started, so the failed
        // request did not count as a confirmed bank.
        assertTrue(!confirm.isFinishing() && shadowOf(confirm).peekNextStartedActivity() == null);
    }

    @Test
    public void threeWrongDepositAmountsAskForNewDeposits() throws Exception {
        Activity confirm = bankAccount(10001);
        // The count is taken as a baseline because toasts from earlier steps already add to it.
        int toasts = ShadowToast.shownToastCount();
        for (int i = 1; i <= 2; i++) {
            deposits(confirm, "1.00", "1.00");
            // Each try must raise the count by one, to toasts + 1 and then toasts + 2. Otherwise
            // the same message left from the previous try would satisfy the wait.
            int shown = toasts + i;
            waitFor(() -> ShadowToast.shownToastCount() == shown && "The amounts do not match the deposits.".equals(toast()), 10000);
        }
        // Third wrong pair: the message changes and asks for new deposits, and the screen stays
        // open.
        deposits(confirm, "1.00", "1.00");
        waitFor(() -> "The amounts are wrong three times. Please ask for new deposits.".equals(toast()), 10000);
        assertTrue(!confirm.isFinishing());
    }

    /** The phone's address book: three contacts with a phone number (read-only, as the app's school provider) */
    public static class AddressBook extends SchoolProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started; it needs no setup.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"1", "Dan Moss", "5550111"});
            cursor.addRow(new Object[]{"2", "Eve Lane", "5550112"});
            cursor.addRow(new Object[]{"3", "Finn Hart", "5550113"});
            return cursor;
        }
    }

    @Test
    public void threeInvitedContactsLiftALowScore() throws Exception {
        // Registering under ContactsContract.AUTHORITY sends the app's contacts queries to
        // AddressBook.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        // The permission is granted before the contact list opens, so the screen can read the
        // address book.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Carol's score was low: the checkout asks her to invite friends
        Activity main = startHome(10003);
        // The low-score screen is opened with isCashier set to 1.
        Activity low = open(main, new Intent(main, PaylaterLowActivity.class).putExtra("isCashier", 1));
        click(low, "Invite friends");
        Activity contacts = next(low);
        assertEquals(ContactListActivity.class, contacts.getClass());
        waitForText(contacts, "Finn Hart");
        for (String name : new String[]{"Dan Moss", "Eve Lane", "Finn Hart"}) {
            click(contacts, name);
        }
        click(contacts, "Send message");
        waitFor(() -> shadowOf(contacts).peekNextStartedActivity() != null, 10000);
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        // All three numbers, in AddressBook's row order and joined by ";", go into one smsto URI.
        assertEquals("smsto:5550111;5550112;5550113", sms.getData().toString());
        // back from the messages app: the review of Carol's application
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(contacts);
        Activity review = next(contacts);
        assertEquals(PaylaterSSNCalculatActivity.class, review.getClass());
        waitForText(review, "You have a Pay Later limit now.");
    }
}
