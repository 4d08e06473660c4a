/*
 * Shows restaurants near a saved location, with a horizontal cuisine strip above a vertical shop
 * list. Each load starts a SubmitRefundTask that reports back through a Handler. loadHandler fills
 * both lists from the JSON arrays data and cuisine. searchHandler, used after a cuisine tap,
 * replaces only the shops. An address chosen elsewhere arrives as a MapListHolder event; its
 * coordinates are saved to SharedPrefs and a new load starts. Before the category and address
 * reloads an IdNameSlot of 0 is posted, and each handler posts one of 1 when it gets a message.
 */
package com.mirilia.views.fragments.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.constant.LocationConstant;
import com.mirilia.holder.IdNameSlot;
import com.mirilia.holder.MapListHolder;
import com.mirilia.model.food.FoodCategoryListBean;
import com.mirilia.model.food.FoodShopListBean;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.mall.MapListBean;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.order.food.HistoryAddressActivity;
import com.mirilia.views.activity.order.food.OrderFoodNewMainActivity;
import com.mirilia.views.activity.order.food.SearchFoodShopActivity;
import com.mirilia.views.adapters.list.ShopListAdapter;
import com.mirilia.views.adapters.mall.FoodCategoryAdapter;
import com.mirilia.views.fragments.BaseFragment;
import com.mirilia.views.web.mall.SubmitRefundTask;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RestaurantFragment extends BaseFragment implements FoodCategoryAdapter.OnCategorySelectedListener, ShopListAdapter.ItemClickListener {
    private Activity activity;
    private View rootView;

    private TextView addressText;

    private LinearLayout noResultLayout;
    private LinearLayout locationLayout;
    private LinearLayout searchLayout;

    private FoodCategoryAdapter categoryAdapter;
    private ShopListAdapter shopAdapter;

    private RecyclerView categoryRecycler;
    private RecyclerView shopRecycler;
    /**
     * Null until loadHandler handles its first result; both handlers assign a newly parsed list
     * and pass it to the adapter.
     */
    private List<FoodShopListBean> shops;
    private List<FoodCategoryListBean> categories;
    /**
     * Sent as the first two task arguments. Nothing in this class changes them, so
     * onCategorySelected always sends categoryId "0" and an empty keyword along with the picked
     * id.
     */
    private String categoryId="0";
    private String searchKeyword="";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
        // Registered on attach and unregistered on detach, so MapListHolder events only arrive
        // while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_restaurant, container, false);
        initViews(rootView);
        // The first load goes through loadHandler, so both the shop list and the categories get
        // filled.
        new SubmitRefundTask(activity,loadHandler,categoryId,searchKeyword,"").start();
        return rootView;
    }

    private void initViews(View view){
        addressText=(TextView) view.findViewById(R.id.address_tv);
        // Without a GPS fix, a fixed default point is built and stored in LocationConstant, so
        // later calls to getNewGpsLocation return it. In both branches the latitude and longitude
        // are saved under rmslagt and rmslng.
        LocationPoint gpsLocation = LocationConstant.getNewGpsLocation();
        if (gpsLocation != null) {
            addressText.setText(gpsLocation.getDistrict());
            SharedPrefs.putString(activity, "rmslagt", gpsLocation.getLatitude());
            SharedPrefs.putString(activity, "rmslng", gpsLocation.getLongitude());
        }else {
            // fall back to a default location
            LocationPoint pointNew = new LocationPoint();
            pointNew.setPostcode("10022");
            pointNew.setName("New York City");
            pointNew.setCountry("United States");
            pointNew.setDistrict("750 Lexington Ave 9th floor");
            pointNew.setCity("New York");
            pointNew.setLatitude("40.760353886663005");
            pointNew.setLongitude("-73.97487687172364");
            LocationConstant.setNewGpsLocation(pointNew);
            addressText.setText(pointNew.getDistrict());
            SharedPrefs.putString(activity, "rmslagt", pointNew.getLatitude());
            SharedPrefs.putString(activity, "rmslng", pointNew.getLongitude());
        }
        searchLayout=(LinearLayout) view.findViewById(R.id.search_total_layout);
        locationLayout=(LinearLayout) view.findViewById(R.id.location_layout);
        noResultLayout=(LinearLayout) view.findViewById(R.id.no_result_layout);
        categoryRecycler=(RecyclerView)view.findViewById(R.id.cptegory_recyclerview);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(activity);
        categoryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        // Both adapters start with null data until the first result arrives.
        categoryAdapter =new FoodCategoryAdapter(null);
        categoryAdapter.setListener(this);
        categoryRecycler.setAdapter(categoryAdapter);
        shopAdapter=new ShopListAdapter(activity,null);
        shopAdapter.setItemClickListener(this);
        shopRecycler = (RecyclerView) view.findViewById(R.id.list_recyclerview);
        LinearLayoutManager shopLayoutManager = new LinearLayoutManager(activity);
        shopLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        shopRecycler.setLayoutManager(shopLayoutManager);
        shopRecycler.setAdapter(shopAdapter);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,HistoryAddressActivity.class);
                // Started on the activity, so the result with code 100 goes to the activity's
                // onActivityResult, not to this fragment.
                activity.startActivityForResult(intent,100);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,SearchFoodShopActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_not_move);
            }
        });
    }

    @Override
    public void onItemClick(FoodShopListBean food) {
        Intent intent=new Intent(activity, OrderFoodNewMainActivity.class);
        intent.putExtra("yelp",food);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    public void onCategorySelected(String categoryId) {
        EventBus.getDefault().post(new IdNameSlot(0));
        // The picked id goes in the last argument. The result comes back through searchHandler,
        // which leaves the categories unchanged.
        new SubmitRefundTask(activity,searchHandler,this.categoryId,this.searchKeyword,categoryId).start();
    }

    /**
     * Runs on the main thread. The chosen MapListBean is forwarded as message 1000, so loadHandler
     * saves its coordinates and starts the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisclaimerEvent(MapListHolder mapListHolder) {
        EventBus.getDefault().post(new IdNameSlot(0));
        Message mgs = new Message();
        mgs.what=1000;
        mgs.obj=mapListHolder.getMapList();
        loadHandler.sendMessage(mgs);
    }

    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            EventBus.getDefault().post(new IdNameSlot(1));
            // Message 1 carries a JSONObject: its data array becomes the shops and its cuisine
            // array the categories, and an empty shop list shows noResultLayout.
            if(msg.what==1){
                JSONObject json= (JSONObject) msg.obj;
                shops= new Gson().fromJson(json.optJSONArray("data").toString(),new TypeToken<List<FoodShopListBean>>(){}.getType());
                categories=new Gson().fromJson(json.optJSONArray("cuisine").toString(),new TypeToken<List<FoodCategoryListBean>>(){}.getType());
                shopAdapter.setShopList(shops);
                categoryAdapter.setCategories(categories);
                if(shops.size()==0)noResultLayout.setVisibility(View.VISIBLE);
                else noResultLayout.setVisibility(View.GONE);
            }else if(msg.what==1000){
                MapListBean mapListBean = (MapListBean) msg.obj;
                SharedPrefs.putString(activity, "rmslagt", mapListBean.getLat());
                SharedPrefs.putString(activity, "rmslng", mapListBean.getLng());
                new SubmitRefundTask(activity,loadHandler,"","","").start();
                addressText.setText(mapListBean.getStreet_addr());
            }
            super.handleMessage(msg);
        }
    };

    private Handler searchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            EventBus.getDefault().post(new IdNameSlot(1));
            if(msg.what==1){
                JSONObject json= (JSONObject) msg.obj;
                // The old list is cleared and then replaced by the parsed one; only the shops and
                // the no-result view change.
                shops.clear();
                shops= new Gson().fromJson(json.optJSONArray("data").toString(),new TypeToken<List<FoodShopListBean>>(){}.getType());
                shopAdapter.setShopList(shops);
                if(shops.size()==0)noResultLayout.setVisibility(View.VISIBLE);
                else noResultLayout.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };
}
