/*
 * Drives a chat between two users to the money-transfer screen and checks its country picker. The
 * picker lists two countries, and tapping the first puts a Country named United States in the
 * result's "Selected" extra, which is then handed back to the transfer screen.
 */
package com.mirilia.views.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.mirilia.activity.R;
import com.mirilia.model.common.Country;
import com.mirilia.views.activity.wallet.TransferAccountsActivity;
import com.mirilia.views.adapters.emoticons.MediaGridAdapter;
import com.mirilia.views.common.listeners.MessageStarter;

import org.junit.Test;

public class AddressSelectTest extends ShopTestBase {

    @Test
    public void theCountryOfATransferIsChosenFromTheWalletsCountries() throws Exception {
        FragmentActivity main = startHome(10002);
        new MessageStarter(main, "10001", "Alice Walker", "", true).onClick(null);
        Activity chat = shows(main);
        ((MediaGridAdapter.OnMediaClickListener) chat).onItemClick2(R.drawable.sl_media_item_transfer_account);
        Activity transfer = bringUp(asks(TransferAccountsActivity.class));
        waitForText(transfer, "United States");
        transfer.findViewById(R.id.btn_title_right).performClick();
        Activity countries = bringUp(asks(AddressSelectActivity.class));
        AdapterView<?> list = countries.findViewById(R.id.lv_address);
        assertEquals(2, list.getCount());
        tapItem(list, 0);
        assertEquals("United States", ((Country) shadowOf(countries).getResultIntent().getSerializableExtra("Selected")).getName());
        resultTo(transfer, countries);
    }
}
