/*
 * Bridges event-state callbacks from the eventhub SDK for the running OS version to one
 * version-neutral handler. The constructor checks VersionUtils.greaterOrEqualsToR() once and
 * creates exactly one inner adapter, passing it this object. That adapter receives the SDK's
 * result, wraps it in the addon DeviceEventResult and calls this object's onEventStateChanged. The
 * getters hand the adapter to whatever registers it with the SDK, and the getter for the other
 * version returns null.
 */
package com.heytap.addon.eventhub.sdk;

import com.heytap.addon.eventhub.sdk.aidl.DeviceEventResult;
import com.heytap.addon.eventhub.sdk.aidl.IEventCallback;
import com.heytap.addon.utils.VersionUtils;

public class EventCallback implements IEventCallback {

    private com.coloros.eventhub.sdk.EventCallback mEventCallbackQ;

    private com.oplus.eventhub.sdk.EventCallback mEventCallbackR;

    public EventCallback() {
        if (VersionUtils.greaterOrEqualsToR()) {
            mEventCallbackR = new EventCallBackImplR(this);
        } else {
            mEventCallbackQ = new EventCallBackImplQ(this);
        }
    }

    /**
     * Empty here, so results are dropped unless a subclass overrides this method.
     */
    @Override
    public void onEventStateChanged(DeviceEventResult deviceEventResult) {

    }

    @Override
    public com.coloros.eventhub.sdk.EventCallback getEventCallbackQ() {
        return mEventCallbackQ;
    }

    @Override
    public com.oplus.eventhub.sdk.EventCallback getEventCallbackR() {
        return mEventCallbackR;
    }

    public static class EventCallBackImplQ extends com.coloros.eventhub.sdk.EventCallback {

        private EventCallback mEventCallback;

        public EventCallBackImplQ(EventCallback eventCallback) {
            mEventCallback = eventCallback;
        }

        @Override
        public void onEventStateChanged(com.coloros.eventhub.sdk.aidl.DeviceEventResult deviceEventResult) {
            // Wraps the Q-era result, so the handler only ever sees the addon type.
            mEventCallback.onEventStateChanged(new com.heytap.addon.eventhub.sdk.aidl.DeviceEventResult(deviceEventResult));
        }
    }

    public static class EventCallBackImplR extends com.oplus.eventhub.sdk.EventCallback {

        private EventCallback mEventCallback;

        public EventCallBackImplR(EventCallback eventCallback) {
            mEventCallback = eventCallback;
        }

        @Override
        public void onEventStateChanged(com.oplus.eventhub.sdk.aidl.DeviceEventResult deviceEventResult) {
            // Same forwarding as the Q adapter, using the R-era result constructor.
            mEventCallback.onEventStateChanged(new com.heytap.addon.eventhub.sdk.aidl.DeviceEventResult(deviceEventResult));
        }
    }
}
