package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for the Maps SDK's MapView (not served): a plain view that shows its GoogleMap as text
 * (the camera's centre and zoom, one tappable line per marker, "my location", and the open info
 * window). No map tiles are drawn and nothing is fetched. The camera is kept across
 * onSaveInstanceState / onCreate.
 */
public class MapView extends FrameLayout {

    private static final String KEY_LAT = "MapView.latitude";
    private static final String KEY_LNG = "MapView.longitude";
    private static final String KEY_ZOOM = "MapView.zoom";

    private final LinearLayout lines;
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        addView(lines, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map().clickMap();
            }
        });
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(this);
            render();
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        GoogleMap googleMap = map();
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    /** The text map has nothing to start or stop drawing, so resuming and pausing change nothing. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition camera = map.getCamera();
            outState.putDouble(KEY_LAT, camera.target.latitude);
            outState.putDouble(KEY_LNG, camera.target.longitude);
            outState.putFloat(KEY_ZOOM, camera.zoom);
        }
    }

    /**
     * Any thread may call this here, while the Maps SDK requires the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap googleMap = map();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    void render() {
        lines.removeAllViews();
        CameraPosition camera = map.getCamera();
        addLine("Map at " + camera.target.latitude + ", " + camera.target.longitude + " (zoom " + camera.zoom + ")");
        for (final Marker marker : map.getMarkers()) {
            TextView line = addLine("\u25CF " + marker);
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.clickMarker(marker);
                }
            });
        }
        Location myLocation = map.getMyLocation();
        if (myLocation != null) {
            addLine("My location " + myLocation.getLatitude() + ", " + myLocation.getLongitude());
        }
        View infoWindow = map.getInfoWindowView();
        if (infoWindow != null) {
            if (infoWindow.getParent() instanceof ViewGroup) {
                ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            }
            lines.addView(infoWindow);
        }
    }

    private TextView addLine(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        lines.addView(line);
        return line;
    }
}
