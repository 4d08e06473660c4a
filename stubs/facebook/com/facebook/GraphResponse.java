package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (not served): the stand-in's graph requests only
 * ever answer with an error, which this carries.
 */
public class GraphResponse {

    private final FacebookException error;

    public GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse error: " + error.getMessage() + "}";
    }
}
