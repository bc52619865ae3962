package com.coloros.maplib.route;

/**
 * Wraps the map plugin's TransitRouteResult as it is; the app reads nothing from it.
 */
public class OppoTransitRouteResult {

    private final Object mResult;

    public OppoTransitRouteResult(Object result) {
        mResult = result;
    }
}
