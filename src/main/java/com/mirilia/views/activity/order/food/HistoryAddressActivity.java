/*
 * Lists addresses to choose from: the current GPS location comes first, followed by any history
 * list cached under KEY_HISTORY_RMS_CITYS. The adapter marks the row at the position last saved
 * under "rmsselectposition". Editing a row saves its position, posts the row in a MapListHolder
 * over EventBus and closes the screen. While registered, the activity also closes whenever any
 * MapListHolder is posted.
 */
package com.mirilia.views.activity.order.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.constant.DataCacheConstant;
import com.mirilia.constant.LocationConstant;
import com.mirilia.holder.MapListHolder;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.mall.MapListBean;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.MapListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryAddressActivity extends MangerActivity implements MapListAdapter.OnMapItemClickListener{
    private ImageView backButton;
    private RelativeLayout searchLayout;
    private RecyclerView mapListRecyclerView;
    /**
     * Index 0 is always the GPS entry, so the item at index i of the cached history sits at
     * position i + 1.
     */
    private List<MapListBean> mapList = new ArrayList<>();
    private MapListAdapter mapListAdapter;
    private DataCache dataCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_address);
        // Registered here and unregistered in onDestroy, so the subscriber below is active only
        // while this screen exists.
        EventBus.getDefault().register(this);

        dataCache = DataCache.getInstance(getApplicationContext());

        LocationPoint pointLocation = LocationConstant.getNewGpsLocation();
        MapListBean locationBean = new MapListBean();
        // Maps location fields onto the bean's address slots: name to city, district to street
        // address, postcode to zip code and country to state.
        locationBean.setCity(pointLocation.getName());
        locationBean.setStreet_addr(pointLocation.getDistrict());
        locationBean.setLat(pointLocation.getLatitude());
        locationBean.setLng(pointLocation.getLongitude());
        locationBean.setZipcode(pointLocation.getPostcode());
        locationBean.setState(pointLocation.getCountry());
        mapList.add(locationBean);

        // The cache returns the history as a plain object, so it is cast to a list unchecked; a
        // missing entry yields null and leaves only the GPS row.
        List<MapListBean> historyList = (List<MapListBean>) dataCache.getObject(DataCacheConstant.KEY_HISTORY_RMS_CITYS);
        if (historyList != null) {
            mapList.addAll(historyList);
        }

        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent =  new Intent(HistoryAddressActivity.this,RmsMapSearchActivity.class);
                startActivity(mainIntent);
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        mapListRecyclerView = (RecyclerView) findViewById(R.id.map_list_recyclerview);
        // Falls back to 0, the GPS row, when no position has been saved.
        int selectedPosition = SharedPrefs.getIntOrDefault(this,"rmsselectposition",0);
        mapListAdapter = new MapListAdapter(mapList,selectedPosition);
        mapListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mapListRecyclerView.setAdapter(mapListAdapter);
        mapListAdapter.setListener(this);
    }

    @Override
    public void onMapItemSelected(MapListBean bean) {

    }

    @Override
    public void onMapItemEdit(MapListBean bean,int position) {
        // Saves the row position; with two history items, picking the second stores 2, and that
        // row is marked on the next visit.
        SharedPrefs.putInt(this,"rmsselectposition",position);
        MapListHolder holder = new MapListHolder();
        holder.setMapList(bean);
        // This activity is still registered, so the post also reaches its own onDisclaimerEvent.
        EventBus.getDefault().post(holder);
        finish();
    }

    @Override
    public void onMapItemLocate(MapListBean bean) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisclaimerEvent(MapListHolder mapListHolder) {
        finish();
    }
}
