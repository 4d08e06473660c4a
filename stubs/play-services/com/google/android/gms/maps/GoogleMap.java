package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap (not served): a map kept in memory (camera, markers, the
 * open info window, "my location") and shown as text by its MapView. Tapping a marker's line
 * calls the marker listener (and opens the info window unless it returns true); tapping elsewhere
 * closes the info window and calls the map-click listener with the camera's centre. The plain
 * map shows no places of its own, so the place listener is kept but not called.
 */
public final class GoogleMap implements Marker.Host {

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private Marker infoWindowMarker;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnPoiClickListener poiClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.render();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        view.render();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.render();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public Projection getProjection() {
        float density = view.getResources().getDisplayMetrics().density;
        // an unmeasured view counts as one 256 dp tile
        float width = view.getWidth() > 0 ? view.getWidth() / density : 256;
        float height = view.getHeight() > 0 ? view.getHeight() / density : 256;
        return new Projection(camera, width, height);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled) {
            activateLocationSource();
        }
    }

    /**
     * Enabling needs no location permission here, whereas the Maps SDK's GoogleMap throws a
     * SecurityException when no location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocationSource();
        } else {
            if (locationSource != null) {
                locationSource.deactivate();
            }
            myLocation = null;
            view.render();
        }
    }

    private void activateLocationSource() {
        // With no source set, nothing is activated and no location appears, whereas the Maps SDK
        // then uses its built-in location provider.
        if (locationSource == null) {
            return;
        }
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLocation = location;
                view.render();
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        this.poiClickListener = listener;
    }

    @Override
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        view.render();
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            view.render();
        }
    }

    void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            showInfoWindow(marker);
        }
    }

    void clickMap() {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        if (mapClickListener != null) {
            // The camera's centre is passed in place of the tapped point, which the Maps SDK
            // passes instead.
            mapClickListener.onMapClick(camera.target);
        }
    }

    CameraPosition getCamera() {
        return camera;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    Location getMyLocation() {
        return myLocation;
    }

    /** The open info window: the adapter's window, else its contents, else the marker's title. */
    View getInfoWindowView() {
        if (infoWindowMarker == null) {
            return null;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(infoWindowMarker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(infoWindowMarker);
            }
        }
        if (window == null && infoWindowMarker.getTitle() != null && !infoWindowMarker.getTitle().isEmpty()) {
            TextView title = new TextView(view.getContext());
            title.setText(infoWindowMarker.getTitle());
            window = title;
        }
        return window;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest poi);
    }
}
