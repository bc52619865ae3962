/*
 * Adapts one of two platform deep-thinker service interfaces to the addon interface. Which
 * delegate is stored depends on the constructor called, but every method chooses by
 * VersionUtils.greaterOrEqualsToR(). The caller must therefore pass the oplus interface on R and
 * later and the coloros interface below R, or the method dereferences the field left null. Results
 * are wrapped in the addon TotalPredictResult, and callbacks and configs are unwrapped through
 * their R or Q accessors.
 */
package com.heytap.addon.deepthinker;

import com.coloros.deepthinker.IColorDeepThinkerManager;
import com.heytap.addon.eventhub.sdk.aidl.EventRequestConfig;
import com.heytap.addon.eventhub.sdk.aidl.IEventCallback;
import com.heytap.addon.eventhub.sdk.aidl.proton.deepsleep.TotalPredictResult;
import com.heytap.addon.utils.VersionUtils;

/**
 *
 * This class provides access to the system deepThinker service
 */
public class OplusDeepThinkerManager implements IOplusDeepThinkerManager {

    /**
     * Delegate used below R; null when the oplus constructor was used.
     */
    private IColorDeepThinkerManager mIColorDeepThinkerManager;
    /**
     * Delegate used on R and later; null when the coloros constructor was used.
     */
    private com.oplus.deepthinker.IOplusDeepThinkerManager mIOplusDeepThinkerManager;

    public OplusDeepThinkerManager(com.oplus.deepthinker.IOplusDeepThinkerManager iOplusDeepThinkerManager) {
        mIOplusDeepThinkerManager = iOplusDeepThinkerManager;
    }

    public OplusDeepThinkerManager(IColorDeepThinkerManager iColorDeepThinkerManager) {
        mIColorDeepThinkerManager = iColorDeepThinkerManager;
    }

    /**
     * get deep sleep total predict result
     * @return  total predict result
     */
    @Override
    public TotalPredictResult getDeepSleepTotalPredictResult() {
        // When the service returns null, no wrapper is built and the method falls through to
        // return null.
        if (VersionUtils.greaterOrEqualsToR()) {
            com.oplus.deepthinker.sdk.aidl.proton.deepsleep.TotalPredictResult oResult =
                    mIOplusDeepThinkerManager.getDeepSleepTotalPredictResult();
            if (oResult != null) {
                return new TotalPredictResult(oResult);
            }
        } else {
            com.coloros.deepthinker.sdk.aidl.proton.deepsleep.TotalPredictResult oResult =
                    mIColorDeepThinkerManager.getDeepSleepTotalPredictResult();
            if (oResult != null) {
                return new TotalPredictResult(oResult);
            }
        }
        return null;
    }


    /**
     * register call back
     * @param cb               event callback
     * @param requestConfig    event request config
     * @return  register result 
     */
    @Override
    public boolean registerCallback(IEventCallback cb, EventRequestConfig requestConfig) {
        if (VersionUtils.greaterOrEqualsToR()) {
            // Both arguments must be non-null; they are converted to the R platform types before
            // the service call.
            return mIOplusDeepThinkerManager.registerCallback(cb.getEventCallbackR(), requestConfig.getEventRequestConfigR());
        } else {
            return mIColorDeepThinkerManager.registerCallback(cb.getEventCallbackQ(), requestConfig.getEventRequestConfigQ());
        }
    }

    /**
     * un register call back
     * @param cb  event call back
     * @return  un register result 
     */
    @Override
    public boolean unregisterCallback(IEventCallback cb) {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mIOplusDeepThinkerManager.unregisterCallback(cb.getEventCallbackR());
        } else {
            return mIColorDeepThinkerManager.unregisterCallback(cb.getEventCallbackQ());
        }
    }
}
