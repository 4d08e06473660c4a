package com.google.android.libraries.places.api.model;

/**
 * Stand-in for the Places SDK's AutocompleteSessionToken (not served): a fresh token that groups the
 * requests of one search.
 */
public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
