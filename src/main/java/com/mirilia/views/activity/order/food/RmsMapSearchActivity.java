/*
 * Lets the user pick a shipping address by typing into a search box backed by Places autocomplete.
 * Each text change sends a prediction request, and its results replace the shared predictions list
 * that the adapter shows. Tapping a prediction fetches the place's details and pulls city, state,
 * country and postal code from its address components. When all four are present it records the
 * address in a cached history, stores its 1-based history position in shared preferences, posts it
 * on EventBus and closes the screen.
 */
package com.mirilia.views.activity.order.food;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mirilia.activity.R;
import com.mirilia.holder.MapListHolder;
import com.mirilia.constant.DataCacheConstant;
import com.mirilia.model.mall.MapListBean;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.PlaceAdapter;
import com.mirilia.views.common.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RmsMapSearchActivity extends MangerActivity implements PlaceAdapter.OnPlaceSelectedListener {
    /**
     * Each constant is compared with a component's type list as rendered by List.toString, so a
     * component matches only when its types are exactly these, in this order; a component typed
     * [locality, political] matches LOCALITY_TYPE, but one with an extra type matches none.
     */
    public static final String LOCALITY_TYPE = "[locality, political]";
    public static final String ADMIN_AREA_LEVEL_1_TYPE = "[administrative_area_level_1, political]";
    public static final String ADMIN_AREA_LEVEL_2_TYPE = "[administrative_area_level_2, political]";
    public static final String COUNTRY_TYPE = "[country, political]";
    public static final String POSTAL_CODE_TYPE = "[postal_code]";

    private ImageView backButton;

    private RecyclerView searchRecyclerView;
    private ImageView deleteButton;
    private EditText searchEditText;
    private PlacesClient placesClient;
    private PlaceAdapter predictionAdapter;
    private DataCache dataCache;
    //有效查询的列表
    private List<AutocompletePrediction> predictions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search_rms);
        Places.initialize(getApplicationContext(), "");
        // Create a new PlacesClient instance
        placesClient = Places.createClient(this);
        dataCache = DataCache.getInstance(getApplicationContext());
        // Views must exist before setListeners attaches to them, and the client and cache above
        // must be ready before any callback can fire.
        initViews();
        setListeners();
    }


    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which hides this button again and
                // sends a request for the empty query.
                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
                // Create a new token for the autocomplete session.
                AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
                // Use the builder to create a FindAutocompletePredictionsRequest.
                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                        .setCountry("")
                        .setSessionToken(token)
                        .setQuery(editable.toString())
                        .build();
                // A fresh session token is made on every keystroke, and a request is sent even
                // when the field is empty. On success the shared list is cleared and refilled, and
                // the adapter is handed it again.
                placesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse findAutocompletePredictionsResponse) {
                        predictions.clear();
                        predictions.addAll(findAutocompletePredictionsResponse.getAutocompletePredictions());
                        predictionAdapter.setPredictions(predictions);
                    }
                });
            }
        });
    }

    private void initViews() {
        // The adapter gets the shared predictions list and reports taps back to onPlaceClick
        // through this activity.
        predictionAdapter = new PlaceAdapter(predictions);
        predictionAdapter.setListener(this);
        backButton = (ImageView) findViewById(R.id.back_iv);
        searchRecyclerView = (RecyclerView) findViewById(R.id.search_map_recyclerview);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchRecyclerView.setAdapter(predictionAdapter);
        deleteButton = (ImageView) findViewById(R.id.delete_map_iv);
        searchEditText = (EditText) findViewById(R.id.search_map_edittext);
    }

    @Override
    public void onPlaceClick(final AutocompletePrediction predictionIndex) {
        // LAT_LNG and ADDRESS_COMPONENTS are the fields read below; name, address, phone and
        // rating are not used here, and the street text comes from the prediction instead.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.PHONE_NUMBER, Place.Field.RATING);
        final FetchPlaceRequest request = FetchPlaceRequest.newInstance(predictionIndex.getPlaceId(), placeFields);
        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {

                Place place = fetchPlaceResponse.getPlace();
                // Without address components nothing happens: no toast is shown and the screen
                // stays open.
                if (place.getAddressComponents() != null) {
                    String state = "";
                    String country = "";
                    String city = "";
                    String zipCode = "";
                    String locality = "";
                    boolean isZipCodeExist = false;
                    List<AddressComponent> addressComponentList = place.getAddressComponents().asList();
                    for (int i = 0; i < addressComponentList.size(); i++) {
                        // The loop stops at the first postal-code component, so any component
                        // after it is never examined; city, state and country count only if they
                        // come before it.
                        if (addressComponentList.get(i).getTypes().toString().equals(POSTAL_CODE_TYPE)) {
                            zipCode = addressComponentList.get(i).getName();
                            isZipCodeExist = true;
                            break;
                        }
                        if (addressComponentList.get(i).getTypes().toString().equals(ADMIN_AREA_LEVEL_2_TYPE)) {
                            //city
                            city = addressComponentList.get(i).getName();
                        }
                        if (addressComponentList.get(i).getTypes().toString().equals(LOCALITY_TYPE)) {
                            //city
                            locality = addressComponentList.get(i).getName();
                        }
                        if (addressComponentList.get(i).getTypes().toString().equals(ADMIN_AREA_LEVEL_1_TYPE)) {
                            //state
                            state = addressComponentList.get(i).getName();
                        }
                        if (addressComponentList.get(i).getTypes().toString().equals(COUNTRY_TYPE)) {
                            //country
                            country = addressComponentList.get(i).getName();
                        }
                    }
                    // A locality name wins over the level-2 administrative area: with locality "A"
                    // and level-2 area "B", the city becomes "A".
                    if (!TextUtils.isEmpty(locality)) {
                        city = locality;
                    }
                    // All four parts are required; otherwise a toast asks for a complete address
                    // and the screen stays open so that another prediction can be tried.
                    if (isZipCodeExist && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(country)) {
                        MapListBean mapListBean = new MapListBean();
                        mapListBean.setAddress_id("");
                        mapListBean.setApt_addr("");
                        mapListBean.setCity(city);
                        mapListBean.setCountry(country);
                        mapListBean.setEmail("");
                        mapListBean.setFirst_name("");
                        mapListBean.setIs_default("2");
                        mapListBean.setLast_name("");
                        // getLatLng is read without a check, relying on LAT_LNG being among the
                        // requested fields.
                        mapListBean.setLat("" + place.getLatLng().latitude);
                        mapListBean.setLng("" + place.getLatLng().longitude);
                        mapListBean.setMobile("");
                        mapListBean.setState(state);
                        // Passing null as the style gives the prediction's plain primary text,
                        // which becomes the street address and part of the duplicate key below.
                        mapListBean.setStreet_addr(predictionIndex.getPrimaryText(null).toString());
                        mapListBean.setZipcode(zipCode);
                        // The cache keeps the history under KEY_HISTORY_RMS_CITYS; a missing entry
                        // starts an empty list, and the cast assumes that whatever is stored there
                        // is an ArrayList of MapListBean.
                        ArrayList<MapListBean> mapHistoryList = (ArrayList<MapListBean>) dataCache.getObject(DataCacheConstant.KEY_HISTORY_RMS_CITYS);
                        if (mapHistoryList == null) {
                            mapHistoryList = new ArrayList<>();
                        }
                        //添加之前先历史记录中存不存在该数据
                        boolean isExist = false;
                        int existPos = 0;
                        // Two entries count as the same address when street, city and state all
                        // match; country, zip and coordinates are not compared. The loop runs to
                        // the end, so with several matches existPos holds the last one.
                        for (int i = 0; i < mapHistoryList.size(); i++) {
                            if (mapHistoryList.get(i).getStreet_addr().equals(mapListBean.getStreet_addr())
                                    && mapHistoryList.get(i).getCity().equals(mapListBean.getCity()) &&
                                    mapHistoryList.get(i).getState().equals(mapListBean.getState())) {
                                existPos = i;
                                isExist = true;
                            }
                        }
                        // The stored position is 1-based: appending to a history of 3 stores 4,
                        // and a match at index 1 stores 2. A matched entry is left as it was, and
                        // the cache is not rewritten.
                        if (!isExist) {
                            mapHistoryList.add(mapListBean);
                            dataCache.putObject(DataCacheConstant.KEY_HISTORY_RMS_CITYS, mapHistoryList);
                            SharedPrefs.putInt(RmsMapSearchActivity.this, "rmsselectposition", mapHistoryList.size());
                        } else {
                            SharedPrefs.putInt(RmsMapSearchActivity.this, "rmsselectposition", existPos + 1);
                        }
                        MapListHolder mapPositionHolder = new MapListHolder();
                        mapPositionHolder.setMapList(mapListBean);
                        // Subscribers receive the bean built from this lookup, even when an equal
                        // entry was already in the history.
                        EventBus.getDefault().post(mapPositionHolder);
                        finish();
                    } else {
                        ToastUtils.showToast(RmsMapSearchActivity.this, "Please enter complete shipping address");
                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }
}
