package com.coloros.maplib.route;

import com.coloros.maplib.model.OppoLatLng;

/**
 * A driving route request from one point to another, handed to the map plugin as it is.
 */
public class OppoDrivingRoutePlanOption {

    public OppoLatLng mFrom;

    public OppoLatLng mTo;

    public OppoDrivingRoutePlanOption from(OppoLatLng from) {
        mFrom = from;
        return this;
    }

    public OppoDrivingRoutePlanOption to(OppoLatLng to) {
        mTo = to;
        return this;
    }
}
