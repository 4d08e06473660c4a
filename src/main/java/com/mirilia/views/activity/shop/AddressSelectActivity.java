/*
 * Lets the user pick one address from a list passed in by the caller and returns the choice as an
 * activity result. `start` packs the list and the current address into intent extras and launches
 * for a result. `onCreate` reads them back into an adapter and marks the current address. A row
 * tap returns that list entry under "Selected" with RESULT_OK, while back returns RESULT_CANCELED
 * with no data.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.common.BaseAddress;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.list.AddressCountryAdapter;
import com.mirilia.views.common.toolbar.TitleBar;

import java.io.Serializable;
import java.util.List;

public class AddressSelectActivity extends MangerActivity {

    public static final String EXTRA_ADDRESS_LIST = "AddressList";

    public static final String EXTRA_CURRENT_ADDRESS = "CurrentAddress";

    /**
     * Launches for a result, so the choice arrives in the caller's onActivityResult with
     * `requestCode`. The list is cast to Serializable, so the caller must pass a list class that
     * actually implements it or the cast throws.
     */
    public static void start(Activity activity, List<? extends BaseAddress> addressList,
            BaseAddress currentAddress, int requestCode) {
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ADDRESS_LIST, (Serializable) addressList);
        bundle.putSerializable(EXTRA_CURRENT_ADDRESS, currentAddress);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    private ListView listView;
    private TitleBar toolbar;

    private List<BaseAddress> addressList;
    private BaseAddress currentAddress;
    private AddressCountryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        initViews();

        // Unchecked cast of the extra. If the list extra is missing or empty, no adapter is set
        // and the screen shows nothing to tap.
        addressList = (List<BaseAddress>) getIntent().getSerializableExtra(EXTRA_ADDRESS_LIST);
        currentAddress = (BaseAddress) getIntent().getSerializableExtra(EXTRA_CURRENT_ADDRESS);
        if (!ValidationUtils.isEmpty(addressList)) {
            adapter = new AddressCountryAdapter(this, addressList);
            listView.setAdapter(adapter);

            // The current address only marks a row as selected in the adapter and does not change
            // which rows are shown.
            if (currentAddress != null) {
                adapter.setSelectedAddress(currentAddress);
            }
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_address);
        // `position` indexes `addressList` directly, which matches the rows because the adapter
        // was built from this same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller must read the result under "Selected", not under either EXTRA_
                // constant.
                intent.putExtra("Selected", (Serializable) addressList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        toolbar = new TitleBar(this);
        toolbar.setTitle(R.string.select_country_region);
        toolbar.setBackIcon(R.drawable.ic_common_tool_bar_close);
        // Padding values are raw pixels, not dp.
        toolbar.backButton.setPadding(13, 0, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Fields are cleared before finishing, and the result carries no intent, only
        // RESULT_CANCELED.
        addressList = null;
        currentAddress = null;
        adapter = null;
        setResult(RESULT_CANCELED);
        finish();
    }

}
