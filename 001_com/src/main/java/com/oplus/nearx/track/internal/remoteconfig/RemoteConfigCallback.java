package com.oplus.nearx.track.internal.remoteconfig;

/**
 * Reports whether the event rule query of an app id succeeded or failed.
 */
public interface RemoteConfigCallback {
    void onEventRuleError(long appId);

    void onEventRuleSuccess();
}
