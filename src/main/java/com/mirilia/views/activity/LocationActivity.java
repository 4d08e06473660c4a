/*
 * Shows one location, given as latitude and longitude extras, on a Google MapView. When the stored
 * GPS city name begins with one of two Chinese prefixes or equals "China", it uses a WebView
 * instead. That view loads a bundled HTML map and calls its initialize function after loading. In
 * map mode, showLocation runs once the map is ready: it centres at zoom 13, drops a red marker,
 * titles the screen from the "name" extra and shows a progress dialog. A geocoder thread's
 * completion message then dismisses that dialog. The marker's custom info window shows the
 * "address" extra and is installed only when it is non-blank.
 */
package com.mirilia.views.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mirilia.activity.R;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.web.WebViewActivity;

import java.io.IOException;

/**
 * Location activity.
 *
 */
@SuppressLint("NewApi")
public class LocationActivity extends MangerActivity implements
        GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, LocationSource {
    /* The map view */
    private MapView mapView;
    /* The web view. */
    private WebView webView;

    /**
     * Assigned only in onMapReady, so it stays null in web mode and until the map loads.
     */
    private GoogleMap map;
    /**
     * The progress dialog.
     */
    private ProgressDialog progressDialog = null;

    /**
     * The map marker OnClick listener.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = null;
    /**
     * Read by the geocoder thread; set before that thread starts.
     */
    private LatLng currentLatLng;
    private Geocoder geocoder;
    /**
     * The only message code the handler acts on.
     */
    private final int dismissMessageWhat = 1;

    /**
     * Built on the main thread, so the geocoder thread's message dismisses the dialog on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == dismissMessageWhat) {
                dismissProgress();
            }
        }
    };

    private Marker marker;
    private Marker previewMarker;
    private String address;

    /**
     * Set by activate and cleared by deactivate and onDestroy.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    private String mapUrlTemplate = "http://www.google.cn/maps/@%s,%s,17z";
    private ImageButton locationButton;
    /**
     * Chooses between web and map display once in onCreate; it is not re-evaluated later.
     */
    boolean isChinaRegion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_map_activity);

        mapView = (MapView) findViewById(R.id.map);
        webView = (WebView)findViewById(R.id.map_web_view);
        WebViewActivity.setWebViewMiriliaAgent(webView);
        ((TextView) findViewById(R.id.back_btn)).setOnClickListener(new BackButtonListener());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Called even in web mode, because the lifecycle methods below forward to the MapView
        // unconditionally.
        mapView.onCreate(savedInstanceState);

        locationButton = (ImageButton) findViewById(R.id.location_btn);

        // Missing coordinates default to 0 and are still displayed.
        final double latitude = getIntent().getDoubleExtra("latitude", 0);
        final double longitude = getIntent().getDoubleExtra("longitude", 0);


        // Use china location instead if isChinaRegion is true
        LocationPoint location = LocationDbService.getInstance(getApplicationContext()).getGpsLocation();
        String cityName = "";
        // With no stored GPS fix the city stays empty and the native map is used.
        if(location != null) {
            cityName = location.getCity();
        }
        if(!TextUtils.isEmpty(cityName)
                && (cityName.startsWith("中国") || cityName.startsWith("中华") ||"China".equalsIgnoreCase(cityName))) {
            isChinaRegion = true;
        }

        if(isChinaRegion) {
            mapView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("file:///android_asset/map_cn.html");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The coordinates are concatenated as Java doubles, giving a call such as
                    // initialize(31.2,121.5).
                    webView.loadUrl("javascript:initialize(" + latitude + "," + longitude + ")");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // SSL errors are handed to the inherited dialog helper instead of the
                    // WebViewClient default.
                    showOnReceivedSslErrorDialog(view, handler, error);
                }
            });
        }else{
            webView.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            // Everything that needs the map waits for this callback, which stores it and then
            // calls showLocation.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    showLocation(latitude, longitude);
                }
            });
        }


        locationButton.setBackgroundResource(R.drawable.ic_location_button_normal);
        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // While map is null, as in web mode or before loading, this throws and the
                    // catch-all below prints it.
                    if (map.getUiSettings() != null) {
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                    }
                    // The my-location layer is enabled only if fine or coarse location is granted;
                    // otherwise the tap does nothing visible.
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || android.support.v4.app.ActivityCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void showLocation(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // Jumps without animation to zoom level 13 on the given point.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));

        // Centre anchoring puts the marker's middle, not its bottom edge, on the point.
        marker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).draggable(false).position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        TextView locationName = (TextView) findViewById(R.id.title_text);
        String name = getIntent().getStringExtra("name");
        // The layout's title is kept when no name extra is supplied.
        if (!StringUtils.isEmpty(name)) {
            locationName.setText(name);
        }

        // The geocoder and dialog exist only in map mode; dismissProgress guards against the
        // dialog still being null.
        geocoder = new Geocoder(LocationActivity.this);
        progressDialog = new ProgressDialog(LocationActivity.this);

        currentLatLng = new LatLng(latitude, longitude);

        // The lookup result is discarded; the thread only decides when the progress dialog goes
        // away, and both success and IOException send the dismiss message.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Requests at most 30 address candidates for the point.
                    geocoder.getFromLocation(currentLatLng.latitude, currentLatLng.longitude, 30);
                    handler.sendEmptyMessage(dismissMessageWhat);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(dismissMessageWhat);
                }
            }
        }).start();
        // The dismiss message queues on the main thread, which is busy in this method, so it
        // cannot be handled before the dialog is shown here.
        lookupAddress(currentLatLng);
        // Requires the intent to carry extras; only a non-blank address installs the custom info
        // window.
        String AddressText = getIntent().getExtras().getString("address", "").trim();
        if (!StringUtils.isEmpty(AddressText)) {
            map.setInfoWindowAdapter(LocationActivity.this);
        }

        // Passing null keeps the map's default location provider, so activate is not triggered by
        // this registration.
        map.setLocationSource(null);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setOnMapClickListener(LocationActivity.this);
        map.setOnCameraChangeListener(LocationActivity.this);

        markerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false also lets the map apply its default marker click handling after
                // the info window is shown.
                marker.showInfoWindow();
                return false;
            }
        };
        map.setOnMarkerClickListener(markerClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after the activity's own call, as MapView requires for its lifecycle.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        // Drops the listener so it is not held after the activity ends.
        locationListener = null;
    }


    /**
     * Show progress dialog
     */
    public void showProgress() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the dialog stays until the geocoder thread's message arrives.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.getting_address));
        progressDialog.show();
    }

    /**
     * dismiss progress dialog
     */
    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Shows the progress dialog while the address is being looked up.
     */
    public void lookupAddress(LatLng latlng) {
        // The argument is ignored; this only shows the progress dialog.
        showProgress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes with a slide animation; repeats go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here lets the map fall back to its default contents when getInfoWindow
        // also returns null.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Builds a styled text bubble. The left padding dimension is reused for the right and
        // bottom edges.
        TextView textView = new TextView(this);
        textView.setTextColor(this.getResources().getColor(kankan.wheel.R.color.white));
        textView.setBackgroundResource(R.drawable.bg_location_text_bg);
        textView.setPadding((int) getResources().getDimension(R.dimen.map_infowindow_paddingleft),
                (int) getResources().getDimension(R.dimen.map_infowindow_paddingtop),
                (int) getResources().getDimension(R.dimen.map_infowindow_paddingleft),
                (int) getResources().getDimension(R.dimen.map_infowindow_paddingleft));
        // The untrimmed address is displayed, while the trimmed copy below decides whether a
        // custom window is used at all.
        String str = getIntent().getExtras().getString("address", "");
        textView.setText(str);
        String AddressText = getIntent().getExtras().getString("address", "").trim();
        // A blank address returns null, so the map tries getInfoContents next.
        if (StringUtils.isEmpty(AddressText)) {
            return null;
        }
        return textView;
    }

    class BackButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Handles only the back button's id; other views sharing this listener do nothing.
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    LocationActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Kept until deactivate; no location updates are pushed to it in this class.
        this.locationListener = listener;
    }

    @Override
    public void deactivate() {
        locationListener = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map away from the marker closes its open info window.
        if (marker != null) {
            marker.hideInfoWindow();
        }
    }

    /**
     * Camera moves are ignored; updateLocationButton is not called from here.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    LatLng lastLatLng;


    public void updateLocationButton(CameraPosition cameraPosition) {
        // Acts only when both latitude and longitude differ from lastLatLng. If that point has
        // left the visible region, the button reverts to its normal icon. A move that changes only
        // the latitude is skipped.
        if (lastLatLng != null && lastLatLng.latitude != cameraPosition.target.latitude
                && lastLatLng.longitude != cameraPosition.target.longitude) {
            boolean bounds = map.getProjection().getVisibleRegion().latLngBounds
                    .contains(lastLatLng);
            if (!bounds) {
                locationButton.setBackgroundResource(R.drawable.ic_location_button_normal);
            }
        }
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Any failure to start the target, such as no matching activity, is printed instead of
        // propagating.
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
