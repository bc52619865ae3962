/*
 * Contract for receiving wrapped event results and supplying the SDK callback object for each OS
 * version.
 */
package com.heytap.addon.eventhub.sdk.aidl;

public interface IEventCallback {


    void onEventStateChanged(DeviceEventResult deviceEventResult);

    com.coloros.eventhub.sdk.EventCallback getEventCallbackQ();

    com.oplus.eventhub.sdk.EventCallback getEventCallbackR();
}
