/*
 * Searches for addresses with the Google Places SDK while the user types, limited to the country
 * "us", and lists the predictions in a PlaceAdapter. Each change of text sends an autocomplete
 * request, and the reply refills the shared predictions list. Picking a prediction fetches the
 * place's details and reads city, state, postal code and country from its address components. A
 * complete address is wrapped in a MapListBean and sent to MapDetailActivity together with the
 * caller's type. Any ShopAddressHolder posted on EventBus closes this screen.
 */
package com.mirilia.views.activity.mall;

import android.content.Intent;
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
import com.mirilia.holder.ShopAddressHolder;
import com.mirilia.model.mall.MapListBean;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.PlaceAdapter;
import com.mirilia.views.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapSearchActivity extends MangerActivity implements PlaceAdapter.OnPlaceSelectedListener {

    private ImageView backIv;
    private EditText searchEditText;
    private RecyclerView recyclerView;
    private PlaceAdapter adapter;
    private PlacesClient placesClient;
    private List<AutocompletePrediction> predictions = new ArrayList<>();
    private ImageView deleteIv;
    private int searchType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        // Defaults to 1 when the caller passes no type; MapListActivity passes 2.
        searchType = getIntent().getIntExtra("type", 1);
        String apiKey = "YOUR_PLACES_API_KEY";
        // Places has to be initialized with the key before createClient is called.
        Places.initialize(getApplicationContext(), apiKey);

// Create a new Places client instance.
        placesClient = Places.createClient(this);
        bindViews();
        bindClickListeners();
        // Registered so that reflashMap can close this screen when an address is saved.
        EventBus.getDefault().register(this);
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
                finish();
            }
        });
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this icon and sends an
                // empty query.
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
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteIv.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the icon but keeps its space in the layout.
                    deleteIv.setVisibility(View.INVISIBLE);
                }
                // A new session token is made for every change of text.
                AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder().setCountry("us").setSessionToken(token).setQuery(s.toString()).build();
                // Responses can arrive out of order. Only a response for the current text sets the list.
                final String query = s.toString();
                placesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handlePredictions((FindAutocompletePredictionsResponse) o);
                    }

                    public void handlePredictions(FindAutocompletePredictionsResponse response) {
                        if (!query.equals(searchEditText.getText().toString())) {
                            return;
                        }
                        // Clearing and refilling in place keeps the same list object that the
                        // adapter was built with.
                        predictions.clear();
                        predictions.addAll(response.getAutocompletePredictions());
                        adapter.setPredictions(predictions);
                    }
                });
            }
        });
    }

    private void bindViews() {
        adapter = new PlaceAdapter(predictions);
        adapter.setListener(this);
        backIv = (ImageView) findViewById(R.id.back_iv);
        recyclerView = (RecyclerView) findViewById(R.id.search_map_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        deleteIv = (ImageView) findViewById(R.id.delete_map_iv);
        searchEditText = (EditText) findViewById(R.id.search_map_edittext);
    }

    /**
     * These are compared with the toString of a component's type list, so a component matches only
     * when its types are exactly these, in this order; [locality, political] matches, but a list
     * with an extra type does not.
     */
    public static final String LOCALITY_TYPE = "[locality, political]";
    public static final String ADMIN_AREA_1_TYPE = "[administrative_area_level_1, political]";
    public static final String ADMIN_AREA_2_TYPE = "[administrative_area_level_2, political]";
    public static final String COUNTRY_TYPE = "[country, political]";
    public static final String POSTAL_CODE_TYPE = "[postal_code]";

    @Override
    public void onPlaceClick(AutocompletePrediction prediction) {
        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.PHONE_NUMBER, Place.Field.RATING);

// Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(prediction.getPlaceId(), placeFields);

        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                handlePlace((FetchPlaceResponse) o);
            }

            public void handlePlace(FetchPlaceResponse response) {
                Place place = response.getPlace();
                // If there are no address components, nothing is shown and no toast appears.
                if (place.getAddressComponents() != null) {
                    List<AddressComponent> components = place.getAddressComponents().asList();
                    String locality = "", state = "", postal_code = "", country = "", city = "";
                    boolean hasPostCode = false;
                    // The loop stops at the first postal_code component, so any component listed
                    // after it is never read; a state listed after the postal code leaves state
                    // empty and leads to the toast.
                    for (int i = 0; i < components.size(); i++) {
                        if (components.get(i).getTypes().toString().equals(POSTAL_CODE_TYPE)) {
                            postal_code = components.get(i).getName();
                            hasPostCode = true;
                            break;
                        }
                        if (components.get(i).getTypes().toString().equals(ADMIN_AREA_2_TYPE)) {
                            city = components.get(i).getName();
                        }
                        if (components.get(i).getTypes().toString().equals(LOCALITY_TYPE)) {
                            locality = components.get(i).getName();
                        }
                        if (components.get(i).getTypes().toString().equals(ADMIN_AREA_1_TYPE)) {
                            state = components.get(i).getName();
                        }
                        if (components.get(i).getTypes().toString().equals(COUNTRY_TYPE)) {
                            country = components.get(i).getName();
                        }
                    }
                    // Locality is preferred over the level-2 area; with "Travis County" and
                    // "Austin" the city becomes "Austin".
                    if (!TextUtils.isEmpty(locality)) {
                        city = locality;
                    }
                    // All four parts must be present; otherwise the user is asked to enter a
                    // complete address.
                    if (hasPostCode && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(country)) {
                        Intent intent = new Intent(MapSearchActivity.this, MapDetailActivity.class);
                        MapListBean mapListBean = new MapListBean();
                        mapListBean.setAddress_id("");
                        mapListBean.setApt_addr("");
                        mapListBean.setCity(city);
                        mapListBean.setCountry(country);
                        mapListBean.setEmail("");
                        mapListBean.setFirst_name("");
                        // Not "1", so MapListActivity will not treat this new entry as the default
                        // address.
                        mapListBean.setIs_default("2");
                        mapListBean.setLast_name("");
                        mapListBean.setLat("" + place.getLatLng().latitude);
                        mapListBean.setLng("" + place.getLatLng().longitude);
                        mapListBean.setMobile("");
                        mapListBean.setState(state);
                        // The prediction's primary text becomes the street line.
                        mapListBean.setStreet_addr(prediction.getPrimaryText(null).toString());
                        mapListBean.setZipcode(postal_code);
                        intent.putExtra("MapListBean", mapListBean);
                        // Forwards the caller's type to MapDetailActivity.
                        intent.putExtra("type", searchType);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(MapSearchActivity.this, "Please enter complete shipping address");
                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ToastUtils.showToast(MapSearchActivity.this, "Failed to load address, please try again");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reflashMap(ShopAddressHolder holder) {
        finish();
    }
}
