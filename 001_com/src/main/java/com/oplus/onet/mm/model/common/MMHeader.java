/*
 * Wraps a String-to-String map as a header. It can be filled with put, read with get and sent
 * across a Parcel. writeToParcel writes the map, and the receiving side rebuilds it as a new
 * ConcurrentHashMap.
 */
package com.oplus.onet.mm.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MMHeader implements Parcelable {
    private Map<String, String> header;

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

    /**
     * Returns null for an absent key. When the map is a ConcurrentHashMap, a null key throws
     * NullPointerException.
     */
    public String get(String key){
        return header.getOrDefault(key,null);
    }

    public MMHeader() {
        header = new ConcurrentHashMap<>();
    }

    /**
     * Keeps the given map itself, not a copy, so later changes through either reference are
     * shared.
     */
    public MMHeader(Map<String, String> header) {
        this.header = header;
    }

    private MMHeader(Parcel in) {
        header = new ConcurrentHashMap<>(in.readHashMap(null));
    }

    public Map<String, String> getData() {
        return header;
    }

    public void put(String key, String value) {
        header.put(key, value);
    }

    @Override
    public String toString() {
        return "Header{" +
                "header=" + header +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(header);
    }
}
