/*
 * Shows one place on a map. start passes the name, address and coordinates as extras, and onCreate
 * puts the name in the title bar and the details, showing the address bar only when an address is
 * given. The copy row copies that address to the clipboard. When Google Play services are
 * available, onCreate asks the MapView for its map; cb then drops a marker at the coordinates,
 * zooms in and hides the loading indicator that was shown while waiting. The activity forwards its
 * lifecycle calls to the MapView.
 */
package com.mirilia.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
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
import com.mirilia.activity.R;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerFragmentActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;

public class TagsLocationActivity extends MangerFragmentActivity implements OnMapReadyCallback {

    private final static String TAG = "TagsLocationActivity";
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Built once in onCreate from the extras; cb reads it, so it is set before getMapAsync is
     * called.
     */
    private LatLng latLng;
    private TextView backButton;
    private TextView titleText;
    private LinearLayout bottomLayout;
    private TextView nameText;
    private TextView addressText;
    private LinearLayout copyLayout;
    private LoadingIndicator loadingIndicator;

    String markerTitle = "";
    /**
     * Set in onCreate and read when the copy row is tapped.
     */
    String address;

    /**
     * Keeps the map in googleMap, marks latLng with markerTitle, moves the camera there at zoom
     * 17, hides the map toolbar and dismisses the loading indicator.
     */
    protected OnMapReadyCallback cb = new OnMapReadyCallback() {

        @Override
        public void onMapReady(GoogleMap googleMap) {
            TagsLocationActivity.this.googleMap = googleMap;
            TagsLocationActivity.this.googleMap.addMarker(new MarkerOptions().position(latLng).title(markerTitle));
            TagsLocationActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            TagsLocationActivity.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            loadingIndicator.hide();
        }
    };

    /**
     * Both default to 0 when the extras are missing, which puts the point at latitude 0, longitude
     * 0.
     */
    double latitude = 0;
    double longitude = 0;

    /**
     * Passes the place's name, address, latitude and longitude as the extras onCreate reads.
     */
    public static void start(Activity activity, String name, String address, double latitude, double longitude) {
        Intent intent = new Intent(activity, TagsLocationActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("address", address);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tags_show_map_activity);
        loadingIndicator = new LoadingIndicator(this);

        backButton = (TextView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_text);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        // Hidden until a non-empty address is found, so a screen without an address shows no
        // address bar.
        bottomLayout.setVisibility(View.GONE);

        copyLayout = (LinearLayout) findViewById(R.id.ll_copy);
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(address);
                ToastUtils.showToast(TagsLocationActivity.this, R.string.copySucc);
            }

        });

        nameText = (TextView) findViewById(R.id.tv_name);
        addressText = (TextView) findViewById(R.id.tv_address);

        String name = getIntent().getStringExtra("name");
        if (!StringUtils.isEmpty(name)) {
            titleText.setText(name);
            nameText.setText(name);
        }

        address = getIntent().getStringExtra("address");
        if (!StringUtils.isEmpty(address)) {
            addressText.setText(address);
            bottomLayout.setVisibility(View.VISIBLE);
        }


        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        latLng = new LatLng(latitude, longitude);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // 地图初始化
        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets the saved state here and is resumed at once; onResume, onPause and
        // onDestroy below forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            // A failure here is only printed; the availability check below decides whether the map
            // is requested.
            MapsInitializer.initialize(TagsLocationActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(TagsLocationActivity.this);
        // When Play services are unavailable, the error dialog (request code 0) is shown and the
        // map is never requested, so the loading indicator never appears.
        if (status != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, TagsLocationActivity.this,
                    0);
            dialog.show();
        } else {
            mapView.getMapAsync(cb);
            loadingIndicator.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused, and in onDestroy destroyed, before the activity's own teardown.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng sydney = new LatLng(latitude, longitude);
        map.addMarker(new MarkerOptions().position(sydney).title(markerTitle));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 17));
        loadingIndicator.hide();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is replaced with an empty one, and any exception from starting the
        // activity is logged and closes this activity instead of propagating.
        if (intent == null) {
            intent = new Intent();
        }
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogHelper.logError(TAG, e.toString());
            finish();
        }

    }

}
