// Stand-in for the vendor OS's event-hub device event, which only the vendor's devices have: an event type and the state type asked for.
package com.coloros.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs an event type and a state type, built by Builder (unset ones stay zero) or read from a
 * parcel as two ints.
 */
public class DeviceEvent implements Parcelable {
    private final int mEventType;
    private final int mEventStateType;

    private DeviceEvent(int eventType, int eventStateType) {
        mEventType = eventType;
        mEventStateType = eventStateType;
    }

    public DeviceEvent(Parcel in) {
        this(in.readInt(), in.readInt());
    }

    public int getEventType() {
        return mEventType;
    }

    public int getEventStateType() {
        return mEventStateType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEventType);
        dest.writeInt(mEventStateType);
    }

    public static class Builder {
        private int mEventType;
        private int mEventStateType;

        public Builder setEventType(int type) {
            mEventType = type;
            return this;
        }

        public Builder setEventStateType(int stateType) {
            mEventStateType = stateType;
            return this;
        }

        public DeviceEvent build() {
            return new DeviceEvent(mEventType, mEventStateType);
        }
    }
}
