package com.oplus.onet.mm.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Header map shared by reference when passed in, so callers that keep the map see every put; only
 * the no-arg and parcel constructors make their own concurrent map.
 */
public class MMHeader implements Parcelable {
    private Map<String, String> header;

    public MMHeader() {
        this.header = new ConcurrentHashMap<>();
    }

    public MMHeader(Map<String, String> header) {
        this.header = header;
    }

    private MMHeader(Parcel parcel) {
        // A ConcurrentHashMap rejects null keys and values, so a parcel carrying a null entry
        // makes this constructor throw.
        this.header = new ConcurrentHashMap<>(parcel.readHashMap(null));
    }

    public int describeContents() {
        return 0;
    }

    public String get(String key) {
        // With a concurrent map, a null key throws rather than returning null.
        return this.header.getOrDefault(key, null);
    }

    public Map<String, String> getData() {
        return this.header;
    }

    public void put(String key, String value) {
        this.header.put(key, value);
    }

    public String toString() {
        return "Header{header=" + this.header + '}';
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Written as one map so the parcel constructor can read it back with a single readHashMap
        // call.
        parcel.writeMap(this.header);
    }

    public static final Creator<MMHeader> CREATOR = new Creator<MMHeader>() {
        @Override
        public MMHeader createFromParcel(Parcel in) {
            return new MMHeader(in);
        }

        @Override
        public MMHeader[] newArray(int size) {
            return new MMHeader[size];
        }
    };
}
