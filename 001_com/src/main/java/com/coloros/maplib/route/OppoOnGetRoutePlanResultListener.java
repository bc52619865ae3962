package com.coloros.maplib.route;

/**
 * Receives the map plugin's route plans; each search calls back the method of its kind.
 */
public interface OppoOnGetRoutePlanResultListener {
    void onGetDrivingRouteResult(OppoDrivingRouteResult result);

    void onGetTransitRouteResult(OppoTransitRouteResult result);

    void onGetMassTransitRouteResult(OppoMassTransitRouteResult result);
}
