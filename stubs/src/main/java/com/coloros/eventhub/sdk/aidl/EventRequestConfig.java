// Stand-in for the vendor OS's event-hub request, which only the vendor's devices have: the set of device events a callback asks for.
package com.coloros.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArraySet;
import java.util.HashSet;

/**
 * Carries a set of device events, written to a parcel as a count and then each event; getAllEvents
 * keeps only their distinct event types.
 */
public class EventRequestConfig implements Parcelable {
    private final ArraySet<DeviceEvent> mDeviceEventSet;

    public EventRequestConfig(ArraySet<DeviceEvent> deviceEventSet) {
        mDeviceEventSet = deviceEventSet;
    }

    public EventRequestConfig(Parcel in) {
        mDeviceEventSet = new ArraySet<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            mDeviceEventSet.add(new DeviceEvent(in));
        }
    }

    public HashSet<Integer> getAllEvents() {
        HashSet<Integer> events = new HashSet<>();
        for (DeviceEvent event : mDeviceEventSet) {
            events.add(event.getEventType());
        }
        return events;
    }

    public ArraySet<DeviceEvent> getDeviceEventSet() {
        return mDeviceEventSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDeviceEventSet.size());
        for (DeviceEvent event : mDeviceEventSet) {
            event.writeToParcel(dest, flags);
        }
    }
}
