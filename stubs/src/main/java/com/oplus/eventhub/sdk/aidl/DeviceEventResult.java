// Stand-in for the vendor OS's event-hub event result, which only the vendor's devices have: what the hub reports for one event.
package com.oplus.eventhub.sdk.aidl;

import android.os.Bundle;

public class DeviceEventResult {
    private final int mEventType;
    private final int mEventStateType;
    private final int mEventHubSdkVersion;
    private final String mPackageName;
    private final Bundle mExtras;

    public DeviceEventResult(int eventType, int eventStateType, int eventHubSdkVersion, String packageName, Bundle extras) {
        mEventType = eventType;
        mEventStateType = eventStateType;
        mEventHubSdkVersion = eventHubSdkVersion;
        mPackageName = packageName;
        mExtras = extras;
    }

    public int getEventType() {
        return mEventType;
    }

    public int getEventStateType() {
        return mEventStateType;
    }
}
