package com.coloros.maplib.route;

/**
 * Wraps the map plugin's MassTransitRouteResult as it is; the app reads nothing from it.
 */
public class OppoMassTransitRouteResult {

    private final Object mResult;

    public OppoMassTransitRouteResult(Object result) {
        mResult = result;
    }
}
