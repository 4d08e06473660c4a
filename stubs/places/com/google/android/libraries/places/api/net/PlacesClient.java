package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.Collections;

/**
 * Stand-in for the Places SDK's PlacesClient (not served). It knows no places: autocomplete
 * succeeds with no predictions, and fetching a place by id fails ("place not found"), each
 * reported through the returned Task.
 */
public final class PlacesClient {

    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Task.forResult(new FindAutocompletePredictionsResponse(Collections.<AutocompletePrediction>emptyList()));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Task.forException(new Exception("place not found: " + request.getPlaceId()
                + (apiKey == null ? " (Places not initialized)" : "")));
    }
}
