// Stand-in for the addon SDK's deep-sleep prediction wrapper, which can't be had: it wraps the platform's result of either OS generation.
package com.heytap.addon.eventhub.sdk.aidl.proton.deepsleep;

public class TotalPredictResult {
    private com.oplus.deepthinker.sdk.aidl.proton.deepsleep.TotalPredictResult mResult;
    private com.coloros.deepthinker.sdk.aidl.proton.deepsleep.TotalPredictResult mQResult;

    public TotalPredictResult(com.oplus.deepthinker.sdk.aidl.proton.deepsleep.TotalPredictResult result) {
        mResult = result;
    }

    public TotalPredictResult(com.coloros.deepthinker.sdk.aidl.proton.deepsleep.TotalPredictResult result) {
        mQResult = result;
    }
}
