// Stand-in for the vendor OS's event-hub callback, which only the vendor's devices have: the event hub calls it when a device event changes state.
package com.oplus.eventhub.sdk;

import com.oplus.eventhub.sdk.aidl.DeviceEventResult;

public abstract class EventCallback {
    public abstract void onEventStateChanged(DeviceEventResult deviceEventResult);
}
