/*
 * Version-neutral contract for reading the deep-sleep prediction and adding or removing event
 * callbacks, expressed with the addon wrapper types rather than platform types.
 */
package com.heytap.addon.deepthinker;

import com.heytap.addon.eventhub.sdk.aidl.EventRequestConfig;
import com.heytap.addon.eventhub.sdk.aidl.IEventCallback;
import com.heytap.addon.eventhub.sdk.aidl.proton.deepsleep.TotalPredictResult;

public interface IOplusDeepThinkerManager {

    TotalPredictResult getDeepSleepTotalPredictResult();

    boolean registerCallback(IEventCallback callback, EventRequestConfig config);

    boolean unregisterCallback(IEventCallback callback);
}
