/*
 * Shows the user's saved shipping addresses, with the default one in a fixed header and the others
 * in a RecyclerView. Each server call is a task that replies to a Handler: LoadSummaryTask goes to
 * listHandler, QueryTask to selectHandler and FetchDetailTask2 to deleteHandler. Every call is
 * preceded by showLoading, and every handler begins with hideLoading. Choosing an address stores
 * it through MallDbUtil, closes the screen and posts a ShopAddressHolder on EventBus. Posts of
 * that event from elsewhere make this screen reload, so it registers in onCreate and unregisters
 * in onDestroy.
 */
package com.mirilia.views.activity.mall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.database.MallDbUtil;
import com.mirilia.holder.ShopAddressHolder;
import com.mirilia.model.mall.MapListBean;
import com.mirilia.model.mall.ShopAddressBean;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.MapListAdapter2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task2.FetchDetailTask2;
import com.mirilia.webservice.task2.LoadSummaryTask;
import com.mirilia.webservice.task2.QueryTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapListActivity extends MangerActivity implements MapListAdapter2.OnMapItemListener {

    private ImageView backIv;
    private RelativeLayout searchLayout;
    private ImageView editButton;
    private TextView defaultMainTv;
    private TextView defaultSecondTv;
    private RecyclerView recyclerView;
    private MapListAdapter2 adapter;
    private LinearLayout loadingLayout;
    /**
     * Given to the adapter at construction; listHandler replaces this field with a fresh list
     * parsed by Gson, then passes that list through setItems.
     */
    private List<MapListBean> addressList = new ArrayList<>();
    private LoadingIndicator loadingDialog;
    /**
     * Set just before a delete request and read by deleteHandler to drop that row on success; a
     * later long-press delete overwrites it.
     */
    private MapListBean pendingDelete;
    /**
     * True between showLoading and hideLoading.
     */
    boolean loading = false;
    /**
     * The entry whose is_default is "1", taken out of addressList; stays null until a load finds
     * one.
     */
    private MapListBean defaultAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_list);
        // Must run before showLoading, which uses the loadingDialog created here.
        bindViews();
        bindClickListeners();
        showLoading();
        // Registered before the first request so that posted ShopAddressHolder events reach
        // reflashMap.
        EventBus.getDefault().register(this);

        // The reply reaches listHandler with what 1 and a JSONObject on success.
        new LoadSummaryTask(this, listHandler).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void bindClickListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopAddressHolder holder = new ShopAddressHolder();
                holder.setId(1);
                // Every ShopAddressHolder subscriber receives this, including reflashMap in
                // MapSearchActivity; this class, already finishing, skips it.
                finish();
                EventBus.getDefault().post(holder);
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapListActivity.this, MapSearchActivity.class);
                // Type 2 is forwarded by MapSearchActivity to MapDetailActivity as its searchType.
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapListActivity.this, MapDetailActivity.class);
                intent.putExtra("type", 2);
                // Passes null if no address with is_default "1" has been loaded yet.
                intent.putExtra("MapListBean", defaultAddress);
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        backIv = (ImageView) findViewById(R.id.back_iv);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        defaultMainTv = (TextView) findViewById(R.id.default_main_tv);
        defaultSecondTv = (TextView) findViewById(R.id.default_second_tv);
        editButton = (ImageView) findViewById(R.id.edit_imageview);

        recyclerView = (RecyclerView) findViewById(R.id.map_list_recyclerview);
        // Row clicks, edit taps and long-presses come back to this class through the listener set
        // below.
        adapter = new MapListAdapter2(addressList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }


    public void showLoading() {
        loading = true;
        loadingDialog.show();
        // Makes ll_loading clickable while a request runs; hideLoading reverses it.
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        loading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }

    /**
     * Handles what 1 by parsing the "List" array from the JSONObject; what 2 only hides the
     * loading indicator.
     */
    private Handler listHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        JSONArray array = jsonObject.getJSONArray("List");
                        addressList.clear();
                        addressList = new Gson().fromJson(array.toString(), new TypeToken<List<MapListBean>>() {
                        }.getType());
                        // Takes the first entry with is_default "1", e.g. Austin, TX 78701 shows
                        // as "Austin,TX 78701" on the second line, and removes it so the header
                        // address is not repeated below; the break is needed because removal
                        // shifts later indices.
                        for (int i = 0; i < addressList.size(); i++) {
                            if (addressList.get(i).getIs_default().equals("1")) {
                                defaultAddress = addressList.get(i);
                                defaultMainTv.setText(defaultAddress.getStreet_addr());
                                defaultSecondTv.setText(defaultAddress.getCity() + "," + defaultAddress.getState() + " " + defaultAddress.getZipcode());
                                addressList.remove(i);
                                break;
                            }
                        }
                        // When the reply held only the default address or nothing at all, the list
                        // view is hidden.
                        if (addressList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setItems(addressList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    break;
            }
        }
    };
    /**
     * On what 1, copies the "data" object into a ShopAddressBean; absent keys give "" from
     * optString, 0 from optInt and NaN from optDouble.
     */
    private Handler selectHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    ShopAddressHolder holder = new ShopAddressHolder();
                    holder.setId(1);
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    ShopAddressBean addressBean = new ShopAddressBean();
                    addressBean.setName(dataObject.optString("name"));
                    addressBean.setFirst_name(dataObject.optString("first_name"));
                    addressBean.setLast_name(dataObject.optString("last_name"));
                    addressBean.setZipcode(dataObject.optString("zipcode"));
                    addressBean.setPhone(dataObject.optString("phone"));
                    addressBean.setCity(dataObject.optString("city"));
                    addressBean.setUid(dataObject.optInt("uid"));
                    addressBean.setAddr(dataObject.optString("addr"));
                    addressBean.setObtain(dataObject.optString("obtain"));
                    addressBean.setPostage((float) dataObject.optDouble("postage"));
                    addressBean.setTax(dataObject.optDouble("tax"));
                    addressBean.setState(dataObject.optString("state"));
                    addressBean.setEmail(dataObject.optString("email"));
                    addressBean.setAddress_id(dataObject.optInt("address_id"));
                    String source = dataObject.optString("source");
                    // An empty or absent source falls back to the stored "ProductSource"
                    // preference, whose default is "App_Mall".
                    if(TextUtils.isEmpty(source)){
                        addressBean.setSource("" + SharedPrefs.getStringFromFile(MapListActivity.this, "ProductSource", "", "App_Mall"));
                    }else{
                        addressBean.setSource(source);
                    }
                    // Looks up the row by uid and the stored ProductSource to choose between
                    // update and insert.
                    if (MallDbUtil.getInstance(MapListActivity.this).isAddressExists(addressBean.getUid(), SharedPrefs.getStringFromFile(MapListActivity.this, "ProductSource", "", "App_Mall"))) {
                        MallDbUtil.getInstance(MapListActivity.this).updateAddress(addressBean);
                    } else {
                        MallDbUtil.getInstance(MapListActivity.this).insertAddress(addressBean);
                    }
                    // Finishing first makes this class's own reflashMap see isFinishing and skip
                    // the reload, while MapSearchActivity's handler closes that screen too.
                    finish();
                    EventBus.getDefault().post(holder);
                    break;
            }
        }
    };
    private Handler deleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    if (pendingDelete != null) {
                        // Removes the object held in pendingDelete, matched with equals.
                        addressList.remove(pendingDelete);
                        adapter.setItems(addressList);
                    }
                    // Hides the list once the last non-default address is gone.
                    if (addressList.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    @Override
    public void onItemClick(MapListBean dataBean) {
        showLoading();
        // The address details come back to selectHandler.
        new QueryTask(this, selectHandler, dataBean.getAddress_id()).start();
    }

    @Override
    public void onEditClick(MapListBean dataBean) {
        Intent intent = new Intent(this, MapDetailActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("MapListBean", dataBean);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(MapListBean mapLabelData) {
        // Position 0 is delete; position 1, cancel, only dismisses the dialog.
        new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.str_common_delete), getString(R.string.str_common_cancel)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int position) {
                switch (position) {
                    case 0:
                        showLoading();
                        // Stored before the task starts so deleteHandler can find it when the
                        // reply arrives.
                        pendingDelete = mapLabelData;
                        new FetchDetailTask2(MapListActivity.this, deleteHandler, mapLabelData.getAddress_id()).start();
                        break;
                }
                di.dismiss();
            }
        }).show();
    }

    /**
     * Reloads the list whenever a ShopAddressHolder is posted, except the posts this class makes
     * itself as it finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reflashMap(ShopAddressHolder holder) {
        if (isFinishing()) {
            return;
        }
        showLoading();
        new LoadSummaryTask(this, listHandler).start();
    }
}
