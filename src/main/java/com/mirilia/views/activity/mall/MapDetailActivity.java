/*
 * Shows one shipping address on a Google map and lets the user edit the recipient's name,
 * apartment, phone and email before saving it through SaveAddressRequest. The address arrives as a
 * MapListBean in the launching intent. Tapping a point of interest on the map fetches that place
 * through the Places client and overwrites the bean's street, city, state, zip, country and
 * coordinates. Tapping the search bar hands off to MapSearchActivity. Saving checks the fields,
 * shows the loading indicator and sends the request; the reply reaches resultHandler, which caches
 * new or default addresses in the local mall database, posts a ShopAddressHolder on EventBus and
 * closes the screen.
 */
package com.mirilia.views.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.maps.android.clustering.ClusterManager;
import com.mirilia.activity.R;
import com.mirilia.database.MallDbUtil;
import com.mirilia.holder.ShopAddressHolder;
import com.mirilia.model.mall.MapListBean;
import com.mirilia.model.mall.MyItem;
import com.mirilia.model.mall.MyItemReader;
import com.mirilia.model.mall.ShopAddressBean;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.MyEditText;
import com.mirilia.webservice.task2.SaveAddressRequest;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDetailActivity extends MangerActivity {
    /**
     * The four type constants are compared with the toString of an AddressComponent's type list,
     * so they must match that list's exact order and formatting; a component typed locality and
     * political prints as "[locality, political]".
     */
    public static final String LOCALITY_TYPE = "[locality, political]";
    public static final String ADMIN_AREA_TYPE = "[administrative_area_level_1, political]";
    public static final String COUNTRY_TYPE = "[country, political]";
    public static final String POSTAL_CODE_TYPE = "[postal_code]";
    private GoogleMap googleMap;
    private MapView mapView;
    private ClusterManager<MyItem> clusterManager;
    /**
     * selectedLatLng stays null until the bean carries a latitude or a point of interest is
     * picked; while it is null the map centres on defaultLatLng and the save request sends empty
     * coordinates.
     */
    private LatLng selectedLatLng, defaultLatLng = new LatLng(40.737615, -73.811523);
    private ImageView backImage;
    private Button saveButton;
    private EditText firstNameEdit, lastNameEdit, aptEdit, emailEdit;
    private MyEditText phoneEdit;
    private TextView secondTextView, mainTextView;
    private RelativeLayout searchLayout;
    private MapListBean mapListBean;
    private LoadingIndicator loadingDialog;
    private LinearLayout loadingLayout;
    public static final String EMAIL_PATTERN = "^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private String email = "";
    private PlacesClient placesClient;
    /**
     * 1 is the intent default; the value is forwarded to MapSearchActivity, decides whether the
     * save request carries an address id, and becomes the id of the ShopAddressHolder posted after
     * a successful save.
     */
    private int sourceType = 1;
    /**
     * Runs once the MapView has loaded, which happens only when Google Play services reported
     * success in initMap; until then googleMap is null.
     */
    protected OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {

        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapDetailActivity.this.googleMap = googleMap;
            // Places the marker at the chosen address or at the fallback point, then centres the
            // camera there at zoom 12.
            googleMap.addMarker(new MarkerOptions().position(selectedLatLng == null ? defaultLatLng : selectedLatLng).title(""));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    selectedLatLng == null ? defaultLatLng : selectedLatLng, 12));
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            // Picking any point of interest on the map replaces the current address with that
            // place's details.
            googleMap.setOnPoiClickListener(new GoogleMap.OnPoiClickListener() {
                @Override
                public void onPoiClick(PointOfInterest pointOfInterest) {
                    fetchPlaceDetails(pointOfInterest.placeId);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_details);
        Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        placesClient = Places.createClient(this);
        // The bean is required: its coordinates, address text and contact fields fill both the map
        // and the form, and its fields are later sent in the save request.
        mapListBean = (MapListBean) getIntent().getSerializableExtra("MapListBean");
        sourceType = getIntent().getIntExtra("type", 1);
        // Only the latitude is tested for emptiness; when it is present the longitude is parsed
        // alongside it, and a non-numeric value throws NumberFormatException here.
        if (!TextUtils.isEmpty(mapListBean.getLat()))
            selectedLatLng = new LatLng(Double.parseDouble(mapListBean.getLat()), Double.parseDouble(mapListBean.getLng()));
        // initViews must run before setupListeners, which attaches listeners to the views it looks
        // up; the map itself is filled in later by mapReadyCallback.
        initMap(savedInstanceState);
        initViews();
        setupListeners();
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.mapview);
        // MapView needs the activity lifecycle forwarded by hand; onCreate receives the saved
        // state and onResume is called at once so the map renders without a separate onResume
        // override.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            MapsInitializer.initialize(MapDetailActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When Play services are missing or outdated the error dialog is shown and getMapAsync is
        // never called, so the map stays blank and point-of-interest picking does nothing.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
        } else {
            mapView.getMapAsync(mapReadyCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // Forwards teardown to the MapView before the activity itself is destroyed.
        mapView.onPause();
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initViews() {
        loadingDialog = new LoadingIndicator(MapDetailActivity.this);
        loadingLayout = findViewById(R.id.ll_loading);
        backImage = findViewById(R.id.back_iv);
        saveButton = findViewById(R.id.save_map_detail_button);
        firstNameEdit = findViewById(R.id.first_name_edittext);
        lastNameEdit = findViewById(R.id.last_name_edittext);
        aptEdit = findViewById(R.id.apt_edittext);
        phoneEdit = findViewById(R.id.phone_edittext);
        emailEdit = findViewById(R.id.email_edittext);
        firstNameEdit.setLongClickable(false);
        lastNameEdit.setLongClickable(false);
        secondTextView = findViewById(R.id.second_tv);
        mainTextView = findViewById(R.id.main_tv);
        searchLayout = findViewById(R.id.search_layout);
        mainTextView.setText(mapListBean.getStreet_addr());
        // Builds the secondary line as "City,State Zip", so Austin, TX and 78701 show as
        // "Austin,TX 78701"; a null part prints as "null".
        secondTextView.setText(mapListBean.getCity() + "," + mapListBean.getState() + " " + mapListBean.getZipcode());
        firstNameEdit.setText(mapListBean.getFirst_name());
        // Puts the cursor after the prefilled first name; a null name gives position 0 so length
        // is not called on null.
        firstNameEdit.setSelection(mapListBean.getFirst_name() == null ? 0 : mapListBean.getFirst_name().length());
        lastNameEdit.setText(mapListBean.getLast_name());
        aptEdit.setText(mapListBean.getApt_addr());
        phoneEdit.setText(mapListBean.getMobile());
        emailEdit.setText(mapListBean.getEmail());
    }

    private void setupListeners() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is started with the same source type and this activity
                // finishes, so an address picked there does not come back to this instance.
                Intent mapSearchIntent = new Intent(MapDetailActivity.this, MapSearchActivity.class);
                mapSearchIntent.putExtra("type", sourceType);
                startActivity(mapSearchIntent);
                MapDetailActivity.this.finish();
            }
        });
        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lastNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Formats the phone number as "+1 (xxx) xxx-xxxx"
        phoneEdit.addTextChangedListener(new TextWatcher() {
            // previousLength and currentLength hold the text length before and after each edit;
            // isFormatting is true only while afterTextChanged is due to rewrite the text, and sb
            // holds the candidate text built in onTextChanged.
            int previousLength = 0;
            int currentLength = 0;
            boolean isFormatting = false;
            int cursorPosition = 0;
            private StringBuffer sb = new StringBuffer();
            private char[] decrement;
            // Counts the separator characters in the text before the edit; afterTextChanged
            // compares it with the separators reinserted to decide how far the cursor moves.
            int dashNumberFirst = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Runs before every change, including the setText issued by afterTextChanged
                // itself, so sb and the separator count are reset on each pass.
                previousLength = s.length();
                if (sb.length() > 0)
                    sb.delete(0, sb.length());
                dashNumberFirst = 0;
                for (int i = 0; i < s.length(); i++) {
                    // The space at index 2 follows "+1" and belongs to the prefix, so it is not
                    // counted; spaces elsewhere, parentheses and dashes are.
                    if ((i != 2 && s.charAt(i) == ' ')
                            || s.charAt(i) == '(' || s.charAt(i) == ')' || s.charAt(i) == '-') {
                        dashNumberFirst++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                currentLength = s.length();
                // Text of 17 or more characters is cut to 17, the length of a full "+1 (555)
                // 123-4567".
                if (s.length() >= 17) {
                    String str = s.toString();
                    String result = str.substring(0, 17);
                    sb.append(result);
                } else if (s.toString().equals("+1")) {
                    sb.append("+1 ");
                } else if (s.toString().trim().length() == 1) {
                    if (s.toString().trim().equals("+")) {
                        sb.append("+1 ");
                    } else {
                        sb.append("+1 " + s.toString());
                    }
                } else if (s.length() > 1 && TextUtils.isDigitsOnly(s)) {
                    sb.append("+1 " + s.toString());
                } else {
                    sb.append(s.toString());
                }
                // An edit that leaves the length unchanged or empties the field is not
                // reformatted. If isFormatting is already true, the change came from the setText
                // in afterTextChanged, so the flag is cleared and that nested pass leaves the text
                // alone.
                if (currentLength == previousLength
                        || currentLength < 1
                        || isFormatting) {
                    isFormatting = false;
                } else {
                    isFormatting = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormatting) {
                    cursorPosition = phoneEdit.getSelectionEnd(); //添加字符或删除字符时 光标位置
                    // 先去掉第3位之后的空格、"("、")"、"-"，而后重新加入
                    for (int i = 0; i < sb.length(); ) {
                        // i advances only when nothing was removed, so runs of adjacent separators
                        // are all deleted; "+1 (555) 123" becomes "+1 555123".
                        if ((i != 2 && sb.charAt(i) == ' ')
                                || sb.charAt(i) == '(' || sb.charAt(i) == ')' || sb.charAt(i) == '-') {
                            sb.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }
                    int arrowNumberFirst = 0;
                    // Separators go in as the index reaches 3, 7, 8 and 12, each one enabling the
                    // next, and the index then steps past the inserted character. "+1 5551234567"
                    // becomes "+1 (555) 1234567" and then "+1 (555) 123-4567". A position beyond
                    // the text end is never reached, so "+1 55" becomes "+1 (55" with no closing
                    // parenthesis.
                    for (int index = 0; index < sb.length(); index++) {
                        if (arrowNumberFirst == 0 && index == 3) {
                            sb.insert(index, '(');
                            arrowNumberFirst++;
                        } else if (arrowNumberFirst == 1 && index == 7) {
                            sb.insert(index, ')');
                            arrowNumberFirst++;
                        } else if (arrowNumberFirst == 2 && index == 8) {
                            sb.insert(index, ' ');
                            arrowNumberFirst++;
                        } else if (arrowNumberFirst == 3 && index == 12) {
                            sb.insert(index, '-');
                            arrowNumberFirst++;
                        }
                    }
                    // Moves the cursor right by the number of separators inserted beyond the
                    // separators already present; the clamp below keeps it within the new text.
                    if (arrowNumberFirst > dashNumberFirst) {
                        // When the new text holds no more separators than before, as after
                        // deleting a digit, the cursor keeps the position it had after the edit.
                        cursorPosition = cursorPosition + arrowNumberFirst - dashNumberFirst;
                    }
                    //放置在最后刷新回
                    decrement = new char[sb.length()];
                    sb.getChars(0, sb.length(), decrement, 0);
                    String str = sb.toString();
                    if (cursorPosition > str.length()) {
                        cursorPosition = str.length();
                    } else if (cursorPosition < 0) {
                        cursorPosition = 0;
                    }
                    // setText re-enters this watcher while isFormatting is still true, so the
                    // nested onTextChanged clears the flag and the nested afterTextChanged skips
                    // formatting; that nested pass also empties and refills sb, which is why str
                    // was taken from it beforehand.
                    phoneEdit.setText(str);
                    Editable etable = phoneEdit.getText();
                    Selection.setSelection(etable, cursorPosition);
                    isFormatting = false;
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure with a toast: first name, last
                // name, phone, email presence, then email format.
                if (TextUtils.isEmpty(firstNameEdit.getText().toString().trim())) {
                    ToastUtils.showToast(MapDetailActivity.this, "First name must be at least one character");
                } else if (TextUtils.isEmpty(lastNameEdit.getText().toString().trim())) {
                    ToastUtils.showToast(MapDetailActivity.this, "Last name must be at least one character");
                } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim()) || phoneEdit.getText().toString().trim().length() != 17) {
                    ToastUtils.showToast(MapDetailActivity.this, "Please enter a valid phone number");
                } else if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
                    ToastUtils.showToast(MapDetailActivity.this, "Wrong or Invaild email address.Please try agai");
                } else {
                    // Spaces anywhere in the email are removed before matching, and this stripped
                    // value is the one sent.
                    email = emailEdit.getText().toString().replaceAll(" ", "");
                    if (!isValidEmail(email)) {
                        ToastUtils.showToast(MapDetailActivity.this, "Wrong or Invaild email address.Please try agai");
                    } else {

                        // The loading indicator is shown only when a request is actually started;
                        // resultHandler hides it when the reply arrives.
                        if (NetworkUtils.isNetworkConnected(MapDetailActivity.this)) {
                            showLoading();
                            // The reply comes back through resultHandler. Text fields are trimmed,
                            // coordinates are sent only when selectedLatLng is set and are
                            // otherwise empty strings, and the bean's address id is sent only when
                            // sourceType is not 1.
                            new SaveAddressRequest(MapDetailActivity.this, resultHandler,
                                    firstNameEdit.getText().toString().trim(),
                                    lastNameEdit.getText().toString().trim(),
                                    phoneEdit.getText().toString().trim(),
                                    email,
                                    mapListBean.getStreet_addr(),
                                    aptEdit.getText().toString().trim(),
                                    mapListBean.getCity(),
                                    mapListBean.getState(),
                                    mapListBean.getZipcode(),
                                    selectedLatLng == null ? "" : mapListBean.getLng(),
                                    selectedLatLng == null ? "" : mapListBean.getLat(),
                                    sourceType == 1 ? "" : mapListBean.getAddress_id()).start();

                        } else {
                            ToastUtils.showToast(MapDetailActivity.this, R.string.str_common_network_unconnected);
                        }
                    }
                }
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapDetailActivity.this.finish();
            }
        });
    }

    private void loadRadarItems() throws JSONException {
        // Parses MyItem entries from the raw radar_search resource with MyItemReader and adds them
        // to clusterManager; a JSONException from parsing goes to the caller.
        InputStream inputStream = getResources().openRawResource(R.raw.radar_search);
        List<MyItem> items = new MyItemReader().read(inputStream);
        clusterManager.addItems(items);
    }

    private void fetchPlaceDetails(String placeId) {
        // Only these fields are requested, so the returned Place fills in only these fields.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.PHONE_NUMBER, Place.Field.RATING);

        FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);

        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                handlePlaceResponse(fetchPlaceResponse);
            }

            public void handlePlaceResponse(FetchPlaceResponse response) {
                Place place = response.getPlace();
                // Coordinates are stored in the bean as strings for the save request, and setting
                // selectedLatLng makes that request send them instead of empty strings.
                mapListBean.setLat(place.getLatLng().latitude + "");
                mapListBean.setLng(place.getLatLng().longitude + "");
                selectedLatLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                mapListBean.setStreet_addr(place.getAddress());

                // The labels and marker are refreshed only when the place has address components;
                // otherwise the bean and selectedLatLng change while the screen keeps showing the
                // previous address.
                if (place.getAddressComponents() != null) {
                    List<AddressComponent> addressComponentsList = place.getAddressComponents().asList();
                    // The loop stops at the first postal-code component, so city, state or country
                    // components listed after it are not read; a value not found keeps what the
                    // bean held before.
                    for (int i = 0; i < addressComponentsList.size(); i++) {
                        if (addressComponentsList.get(i).getTypes().toString().equals(POSTAL_CODE_TYPE)) {
                            mapListBean.setZipcode(addressComponentsList.get(i).getName());
                            break;
                        }
                        if (addressComponentsList.get(i).getTypes().toString().equals(LOCALITY_TYPE)) {
                            mapListBean.setCity(addressComponentsList.get(i).getName());
                        }
                        if (addressComponentsList.get(i).getTypes().toString().equals(ADMIN_AREA_TYPE)) {
                            mapListBean.setState(addressComponentsList.get(i).getName());
                        }
                        if (addressComponentsList.get(i).getTypes().toString().equals(COUNTRY_TYPE)) {
                            mapListBean.setCountry(addressComponentsList.get(i).getName());
                        }
                    }

                    mainTextView.setText(mapListBean.getStreet_addr());
                    secondTextView.setText(mapListBean.getCity() + "," + mapListBean.getState() + " " + mapListBean.getZipcode());
                    // clear removes the earlier marker so only the picked place is marked.
                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions().position(selectedLatLng).title(""));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            selectedLatLng, 12));

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Receives the save request's reply. A message with what 0 carries a JSONObject whose
     * "Message" text is shown while the screen stays open; 1 means success, and any other code
     * only hides the loading indicator.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides the loading indicator for every reply, whatever its code.
            hideLoading();
            JSONObject jsonObject;
            switch (msg.what) {
                case 0:
                    jsonObject = (JSONObject) msg.obj;
                    ToastUtils.showToast(MapDetailActivity.this, jsonObject.optString("Message"));
                    break;
                case 1:
                    AnalyticsLogger.logEmptyEvent(MapDetailActivity.this);
                    ShopAddressHolder shopAddressHolder = new ShopAddressHolder();
                    shopAddressHolder.setId(sourceType);
                    jsonObject = (JSONObject) msg.obj;
                    JSONObject object = jsonObject.optJSONObject("data");
                    // The returned address is cached locally only when it is new, with an empty
                    // address id, or marked default with is_default "1"; edits to other addresses
                    // skip the cache but still notify listeners and close the screen.
                    if (TextUtils.isEmpty(mapListBean.getAddress_id()) || mapListBean.getIs_default().equals("1")) {
                        ShopAddressBean shopAddressBean = new ShopAddressBean();
                        shopAddressBean.setName(object.optString("name"));
                        shopAddressBean.setFirst_name(object.optString("first_name"));
                        shopAddressBean.setLast_name(object.optString("last_name"));
                        shopAddressBean.setZipcode(object.optString("zipcode"));
                        shopAddressBean.setPhone(object.optString("phone"));
                        shopAddressBean.setCity(object.optString("city"));
                        shopAddressBean.setUid(object.optInt("uid"));
                        shopAddressBean.setAddr(object.optString("addr"));
                        shopAddressBean.setObtain(object.optString("obtain"));
                        shopAddressBean.setPostage((float) object.optDouble("postage"));
                        shopAddressBean.setTax(object.optDouble("tax"));
                        shopAddressBean.setState(object.optString("state"));
                        shopAddressBean.setEmail(object.optString("email"));
                        shopAddressBean.setAddress_id(object.optInt("address_id"));
                        String source = object.optString("source");
                        // When the reply has no "source", the value SharedPrefs holds under
                        // ProductSource is used, so the cached row still carries a source.
                        if (TextUtils.isEmpty(source)) {
                            shopAddressBean.setSource("" + SharedPrefs.getStringFromFile(MapDetailActivity.this, "ProductSource", "", "App_Mall"));
                        } else {
                            shopAddressBean.setSource(source);
                        }

                        // Rows are matched by uid and source: an existing row is updated and
                        // otherwise a new one is inserted, so saving the same pair again does not
                        // add a second row.
                        if (MallDbUtil.getInstance(MapDetailActivity.this)
                                .isAddressExists(shopAddressBean.getUid(), shopAddressBean.getSource())) {
                            MallDbUtil.getInstance(MapDetailActivity.this).updateAddress(shopAddressBean);
                        } else {
                            MallDbUtil.getInstance(MapDetailActivity.this).insertAddress(shopAddressBean);
                        }
                    }
                    // Listeners receive a ShopAddressHolder whose id is the source type, and only
                    // then does the screen close.
                    EventBus.getDefault().post(shopAddressHolder);
                    MapDetailActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Matches the whole string against EMAIL_PATTERN; Pattern.matches compiles the pattern again
     * on each call.
     */
    public boolean isValidEmail(String emailAddress) {
        return Pattern.matches(EMAIL_PATTERN, emailAddress);
    }

    boolean isLoading = false;

    /**
     * Shows the dialog and makes loadingLayout clickable so it consumes clicks while the request
     * runs; hideLoading undoes both steps.
     */
    public void showLoading() {
        isLoading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }
}
