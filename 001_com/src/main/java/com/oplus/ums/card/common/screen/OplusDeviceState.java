/*
 * Parcelable device-state type with no fields. Writing it to a parcel only logs a debug line and
 * writes no data. Reading it builds a fresh instance without consuming any parcel data.
 */
package com.oplus.ums.card.common.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.oplus.ums.card.common.log.CardLogger;

public class OplusDeviceState implements Parcelable {

    public static final Creator<OplusDeviceState> CREATOR = new Creator<OplusDeviceState>() {
        @Override
        public OplusDeviceState createFromParcel(Parcel in) {
            OplusDeviceState deviceState = new OplusDeviceState();
            CardLogger.debug("OplusDeviceState", "OplusDeviceState:");
            return deviceState;
        }

        @Override
        public OplusDeviceState[] newArray(int size) {
            return new OplusDeviceState[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CardLogger.debug("OplusDeviceState", "writeToParcel");
    }
}
