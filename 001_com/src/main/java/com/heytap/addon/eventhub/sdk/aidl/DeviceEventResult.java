/*
 * Wraps an eventhub result object from the SDK for the running OS version and reads its event type
 * and state type. The SDK-specific constructors wrap an object the caller already has, as the
 * EventCallback adapters do. The five-argument constructor builds a new SDK result for the current
 * version. The getters pick a field by version, so a wrapper built with the other version's
 * constructor has a null field when read.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Bundle;

import com.heytap.addon.utils.VersionUtils;

public class DeviceEventResult {

    private com.coloros.eventhub.sdk.aidl.DeviceEventResult mQDeviceEventResult;

    private com.oplus.eventhub.sdk.aidl.DeviceEventResult mDeviceEventResult;

    public DeviceEventResult(com.coloros.eventhub.sdk.aidl.DeviceEventResult coloros) {
        mQDeviceEventResult = coloros;
    }

    public DeviceEventResult(com.oplus.eventhub.sdk.aidl.DeviceEventResult oplus) {
        mDeviceEventResult = oplus;
    }

    /**
     * Passes all five values unchanged to the chosen SDK result constructor.
     */
    public DeviceEventResult(int eventId, int result, int eventHubSdkVersion,
                             String Package, Bundle bundle) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mDeviceEventResult = new com.oplus.eventhub.sdk.aidl.DeviceEventResult(eventId, result, eventHubSdkVersion, Package, bundle);
        } else {
            mQDeviceEventResult = new com.coloros.eventhub.sdk.aidl.DeviceEventResult(eventId, result, eventHubSdkVersion, Package, bundle);
        }
    }

    public int getEventStateType() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mDeviceEventResult.getEventStateType();
        }
        return mQDeviceEventResult.getEventStateType();
    }

    public int getEventType() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mDeviceEventResult.getEventType();
        }
        return mQDeviceEventResult.getEventType();
    }
}
