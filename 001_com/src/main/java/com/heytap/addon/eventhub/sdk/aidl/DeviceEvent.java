/*
 * Holds an eventhub device event from whichever SDK matches the running OS version and exposes its
 * event type and state type. Exactly one of the two fields is set, either by the SDK-specific
 * constructors or by the Parcel constructor, which picks the version itself. The getters choose a
 * field by the current version, not by which one is filled. An instance built with the other
 * version's constructor therefore has a null field at read time. Builder follows the same pattern
 * and wraps its result in this class.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.addon.utils.VersionUtils;

public class DeviceEvent implements Parcelable {

    /**
     * Unparcelling goes through the Parcel constructor, so the SDK class for the current version
     * does the reading.
     */
    public static final Creator<DeviceEvent> CREATOR = new Creator<DeviceEvent>() {
        @Override
        public DeviceEvent createFromParcel(Parcel in) {
            return new DeviceEvent(in);
        }

        @Override
        public DeviceEvent[] newArray(int size) {
            return new DeviceEvent[size];
        }
    };

    private com.coloros.eventhub.sdk.aidl.DeviceEvent mDeviceEventQ;

    private com.oplus.eventhub.sdk.aidl.DeviceEvent mDeviceEventR;

    public DeviceEvent(com.coloros.eventhub.sdk.aidl.DeviceEvent coloros) {
        mDeviceEventQ = coloros;
    }

    public DeviceEvent(com.oplus.eventhub.sdk.aidl.DeviceEvent oplus) {
        mDeviceEventR = oplus;
    }

    /**
     * The SDK event constructor for the running version reads the parcel's fields.
     */
    public DeviceEvent(Parcel in) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mDeviceEventR = new com.oplus.eventhub.sdk.aidl.DeviceEvent(in);
        } else {
            mDeviceEventQ = new com.coloros.eventhub.sdk.aidl.DeviceEvent(in);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Returns null on R or later unless the coloros constructor was used; EventRequestConfig
     * relies on this getter to unwrap events.
     */
    public com.coloros.eventhub.sdk.aidl.DeviceEvent getDeviceEventQ() {
        return mDeviceEventQ;
    }

    public com.oplus.eventhub.sdk.aidl.DeviceEvent getDeviceEventR() {
        return mDeviceEventR;
    }

    /**
     * Reads the R field on R and later, so the matching constructor must have filled it.
     */
    public int getEventStateType() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mDeviceEventR.getEventStateType();
        }
        return mDeviceEventQ.getEventStateType();
    }

    public int getEventType() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mDeviceEventR.getEventType();
        }
        return mDeviceEventQ.getEventType();
    }

    /**
     * Chainable builder that sets type and state on the SDK builder for the running version.
     * build() then wraps the built SDK event.
     */
    public static class Builder {

        private com.coloros.eventhub.sdk.aidl.DeviceEvent.Builder builderQ;

        private com.oplus.eventhub.sdk.aidl.DeviceEvent.Builder builderR;

        public Builder() {
            if (VersionUtils.greaterOrEqualsToR()) {
                builderR = new com.oplus.eventhub.sdk.aidl.DeviceEvent.Builder();
            } else {
                builderQ = new com.coloros.eventhub.sdk.aidl.DeviceEvent.Builder();
            }
        }

        /**
         * The version checks in the setters and build() assume the builder passed here belongs to
         * the running version; otherwise they use the null field.
         */
        public Builder(com.coloros.eventhub.sdk.aidl.DeviceEvent.Builder coloros) {
            builderQ = coloros;
        }

        public Builder(com.oplus.eventhub.sdk.aidl.DeviceEvent.Builder oplus) {
            builderR = oplus;
        }

        public DeviceEvent build() {
            if (VersionUtils.greaterOrEqualsToR()) {
                com.oplus.eventhub.sdk.aidl.DeviceEvent deviceEvent = builderR.build();
                return new DeviceEvent(deviceEvent);
            }
            com.coloros.eventhub.sdk.aidl.DeviceEvent deviceEvent = builderQ.build();
            return new DeviceEvent(deviceEvent);
        }

        /**
         * Returns this so that calls can be chained, as in new
         * Builder().setEventType(t).setEventStateType(s).build().
         */
        public Builder setEventStateType(int stateType) {
            if (VersionUtils.greaterOrEqualsToR()) {
                builderR.setEventStateType(stateType);
            } else {
                builderQ.setEventStateType(stateType);
            }
            return this;
        }

        public Builder setEventType(int type) {
            if (VersionUtils.greaterOrEqualsToR()) {
                builderR.setEventType(type);
            } else {
                builderQ.setEventType(type);
            }
            return this;
        }
    }

}
