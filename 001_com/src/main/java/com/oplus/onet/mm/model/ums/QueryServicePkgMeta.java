/*
 * Carries a service package id and version across a Binder boundary as a Parcelable. The Parcel
 * constructor reads the id and then the version, the same order writeToParcel writes them, so the
 * two methods must change together.
 */
package com.oplus.onet.mm.model.ums;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryServicePkgMeta implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates a null-filled
     * array of the requested size.
     */
    public static final Creator<QueryServicePkgMeta> CREATOR = new Creator<QueryServicePkgMeta>() {
        @Override
        public QueryServicePkgMeta createFromParcel(Parcel parcel) {
            return new QueryServicePkgMeta(parcel);
        }

        @Override
        public QueryServicePkgMeta[] newArray(int size) {
            return new QueryServicePkgMeta[size];
        }
    };
    private String servicePkgId;
    private int servicePkgVersion;

    public QueryServicePkgMeta() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; if the order differs, the version is read
     * from the wrong bytes.
     */
    public QueryServicePkgMeta(Parcel parcel) {
        servicePkgId = parcel.readString();
        servicePkgVersion = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public String getServicePkgId() {
        return servicePkgId;
    }

    public int getServicePkgVersion() {
        return servicePkgVersion;
    }

    public void setServicePkgId(String servicePkgId) {
        this.servicePkgId = servicePkgId;
    }

    public void setServicePkgVersion(int servicePkgVersion) {
        this.servicePkgVersion = servicePkgVersion;
    }

    public String toString() {
        return "QueryServicePkgMeta{servicePkgId='" + servicePkgId + "', servicePkgVersion=" + servicePkgVersion + '}';
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(servicePkgId);
        parcel.writeInt(servicePkgVersion);
    }
}
