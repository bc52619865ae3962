// Stand-in for the map SDK's point type, which can't be had: the maplib proxies in the app pass it to
// the map plugin and read it back from the plugin's results.
package com.coloros.maplib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OppoLatLng implements Parcelable {
    public final double latitude;
    public final double longitude;

    public OppoLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected OppoLatLng(Parcel in) {
        this(in.readDouble(), in.readDouble());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<OppoLatLng> CREATOR = new Creator<OppoLatLng>() {
        @Override
        public OppoLatLng createFromParcel(Parcel in) {
            return new OppoLatLng(in);
        }

        @Override
        public OppoLatLng[] newArray(int size) {
            return new OppoLatLng[size];
        }
    };
}
