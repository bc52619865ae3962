// Stand-in for the vendor OS's direct-find result, which only the vendor's devices have: a bundle of what was found.
package com.color.direct;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ColorDirectFindResult implements Parcelable {
    private final Bundle mBundle;

    public ColorDirectFindResult() {
        mBundle = new Bundle();
    }

    public ColorDirectFindResult(Parcel source) {
        Bundle bundle = source.readBundle(getClass().getClassLoader());
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
    }
}
