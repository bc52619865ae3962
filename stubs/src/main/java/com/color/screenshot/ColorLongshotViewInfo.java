// Stand-in for the vendor OS's long-screenshot view info, which only the vendor's devices have: whether a view supports long screenshots.
package com.color.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorLongshotViewInfo implements Parcelable {
    private boolean mUnsupported;

    public ColorLongshotViewInfo() {
    }

    public ColorLongshotViewInfo(Parcel in) {
        readFromParcel(in);
    }

    public boolean isUnsupported() {
        return mUnsupported;
    }

    public void setUnsupported() {
        mUnsupported = true;
    }

    public void reset() {
        mUnsupported = false;
    }

    public void readFromParcel(Parcel in) {
        mUnsupported = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mUnsupported ? 1 : 0);
    }
}
