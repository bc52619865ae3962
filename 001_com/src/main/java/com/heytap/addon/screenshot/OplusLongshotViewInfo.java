/*
 * Wraps a platform long-screenshot info object so callers can pass it, reset it and mark it
 * unsupported without naming the platform class. Any constructor assigns only one of the two
 * fields. The two typed constructors take an existing platform object. The no-argument and Parcel
 * constructors create one, choosing the class with VersionUtils.greaterOrEqualsToR(). Every other
 * method repeats that check and forwards to the matching field.
 */
package com.heytap.addon.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

import com.color.screenshot.ColorLongshotViewInfo;
import com.heytap.addon.utils.VersionUtils;

public class OplusLongshotViewInfo implements Parcelable {
    private ColorLongshotViewInfo colorLongshotViewInfo;
    private com.oplus.screenshot.OplusLongshotViewInfo oplusLongshotViewInfo;
    /**
     * Rebuilds instances through the Parcel constructor, so the platform class read back is again
     * chosen by the version check.
     */
    public static final Creator<OplusLongshotViewInfo> CREATOR = new Creator<OplusLongshotViewInfo>() {
        @Override
        public OplusLongshotViewInfo createFromParcel(Parcel in) {
            return new OplusLongshotViewInfo(in);
        }

        @Override
        public OplusLongshotViewInfo[] newArray(int size) {
            return new OplusLongshotViewInfo[size];
        }
    };

    /**
     * Used by the Q adapter to wrap the object the color platform passes in; the oplus field stays
     * null, so the forwarding methods reach this object only when the version check fails.
     */
    public OplusLongshotViewInfo(ColorLongshotViewInfo info) {
        colorLongshotViewInfo = info;
    }

    public OplusLongshotViewInfo(com.oplus.screenshot.OplusLongshotViewInfo info) {
        oplusLongshotViewInfo = info;
    }

    public OplusLongshotViewInfo() {
        if (VersionUtils.greaterOrEqualsToR()) {
            oplusLongshotViewInfo = new com.oplus.screenshot.OplusLongshotViewInfo();
        } else {
            colorLongshotViewInfo = new ColorLongshotViewInfo();
        }
    }

    /**
     * The platform object reads its own fields from the parcel, so the parcel layout is whatever
     * that class writes in writeToParcel.
     */
    public OplusLongshotViewInfo(Parcel in) {
        if (VersionUtils.greaterOrEqualsToR()) {
            oplusLongshotViewInfo = new com.oplus.screenshot.OplusLongshotViewInfo(in);
        } else {
            colorLongshotViewInfo = new ColorLongshotViewInfo(in);
        }
    }

    @Override
    public int describeContents() {
        int res = 0;
        if (VersionUtils.greaterOrEqualsToR()) {
            res = oplusLongshotViewInfo.describeContents();
        } else {
            res = colorLongshotViewInfo.describeContents();
        }
        return res;
    }

    /**
     * Returns null when the constructor set the other field; OplusLongshotCustomController chooses
     * between the two getters by the same version check.
     */
    public ColorLongshotViewInfo getColorLongshotViewInfo() {
        return colorLongshotViewInfo;
    }

    public com.oplus.screenshot.OplusLongshotViewInfo getOplusLongshotViewInfo() {
        return oplusLongshotViewInfo;
    }

    public boolean isUnsupported() {
        boolean res = false;
        if (VersionUtils.greaterOrEqualsToR()) {
            res = oplusLongshotViewInfo.isUnsupported();
        } else {
            res = colorLongshotViewInfo.isUnsupported();
        }
        return res;
    }

    public void readFromParcel(Parcel parcel) {
        if (VersionUtils.greaterOrEqualsToR()) {
            oplusLongshotViewInfo.readFromParcel(parcel);
        } else {
            colorLongshotViewInfo.readFromParcel(parcel);
        }
    }

    public void reset() {
        if (VersionUtils.greaterOrEqualsToR()) {
            oplusLongshotViewInfo.reset();
        } else {
            colorLongshotViewInfo.reset();
        }
    }

    public void setUnsupported() {
        if (VersionUtils.greaterOrEqualsToR()) {
            oplusLongshotViewInfo.setUnsupported();
        } else {
            colorLongshotViewInfo.setUnsupported();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (VersionUtils.greaterOrEqualsToR()) {
            oplusLongshotViewInfo.writeToParcel(dest, flags);
        } else {
            colorLongshotViewInfo.writeToParcel(dest, flags);
        }
    }
}
