/*
 * Holds a request listing the device events to subscribe to, backed by the SDK config class for
 * the running OS version. Both constructors fill only the field for that version. Parcelling,
 * describeContents and getAllEvents delegate fully to that SDK object. The event set is converted
 * in both directions: addon DeviceEvent wrappers are unwrapped on the way in and newly wrapped on
 * the way out.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArraySet;

import com.heytap.addon.utils.VersionUtils;

import java.util.HashSet;

public class EventRequestConfig implements Parcelable {

    public static final Creator<EventRequestConfig> CREATOR = new Creator<EventRequestConfig>() {
        @Override
        public EventRequestConfig createFromParcel(Parcel in) {
            return new EventRequestConfig(in);
        }

        @Override
        public EventRequestConfig[] newArray(int size) {
            return new EventRequestConfig[size];
        }
    };

    private com.coloros.eventhub.sdk.aidl.EventRequestConfig mEventRequestConfigQ;

    private com.oplus.eventhub.sdk.aidl.EventRequestConfig mEventRequestConfigR;

    /**
     * Unwraps each addon event with the getter for the current version. An event created for the
     * other version adds a null into the SDK set.
     */
    public EventRequestConfig(ArraySet<DeviceEvent> deviceEventSet) {
        if (VersionUtils.greaterOrEqualsToR()) {
            ArraySet<com.oplus.eventhub.sdk.aidl.DeviceEvent> set = new ArraySet<>();
            for (DeviceEvent deviceEvent : deviceEventSet) {
                set.add(deviceEvent.getDeviceEventR());
            }
            mEventRequestConfigR = new com.oplus.eventhub.sdk.aidl.EventRequestConfig(set);
        } else {
            ArraySet<com.coloros.eventhub.sdk.aidl.DeviceEvent> set = new ArraySet<>();
            for (DeviceEvent deviceEvent : deviceEventSet) {
                set.add(deviceEvent.getDeviceEventQ());
            }
            mEventRequestConfigQ = new com.coloros.eventhub.sdk.aidl.EventRequestConfig(set);
        }
    }

    /**
     * Used by CREATOR; the SDK config reads the parcel contents itself.
     */
    public EventRequestConfig(Parcel in) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mEventRequestConfigR = new com.oplus.eventhub.sdk.aidl.EventRequestConfig(in);
        } else {
            mEventRequestConfigQ = new com.coloros.eventhub.sdk.aidl.EventRequestConfig(in);
        }
    }

    @Override
    public int describeContents() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mEventRequestConfigR.describeContents();
        }
        return mEventRequestConfigQ.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mEventRequestConfigR.writeToParcel(dest, flags);
        } else {
            mEventRequestConfigQ.writeToParcel(dest, flags);
        }
    }

    /**
     * Returns whatever the SDK config returns for its events; no conversion happens here.
     */
    public HashSet<Integer> getAllEvents() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mEventRequestConfigR.getAllEvents();
        }
        return mEventRequestConfigQ.getAllEvents();
    }

    /**
     * Builds a new set of new wrappers on each call. Wrappers from two calls are distinct objects
     * around the same SDK events.
     */
    public ArraySet<DeviceEvent> getDeviceEventSet() {
        if (VersionUtils.greaterOrEqualsToR()) {
            ArraySet<com.oplus.eventhub.sdk.aidl.DeviceEvent> set = mEventRequestConfigR.getDeviceEventSet();
            ArraySet<DeviceEvent> deviceEvents = new ArraySet<>();
            for (com.oplus.eventhub.sdk.aidl.DeviceEvent deviceEvent : set) {
                deviceEvents.add(new DeviceEvent(deviceEvent));
            }
            return deviceEvents;
        }
        ArraySet<com.coloros.eventhub.sdk.aidl.DeviceEvent> set = mEventRequestConfigQ.getDeviceEventSet();
        ArraySet<DeviceEvent> deviceEvents = new ArraySet<>();
        for (com.coloros.eventhub.sdk.aidl.DeviceEvent deviceEvent : set) {
            deviceEvents.add(new DeviceEvent(deviceEvent));
        }
        return deviceEvents;
    }

    /**
     * Null on R and later, since only the R field is set there.
     */
    public com.coloros.eventhub.sdk.aidl.EventRequestConfig getEventRequestConfigQ() {
        return mEventRequestConfigQ;
    }

    public com.oplus.eventhub.sdk.aidl.EventRequestConfig getEventRequestConfigR() {
        return mEventRequestConfigR;
    }
}
