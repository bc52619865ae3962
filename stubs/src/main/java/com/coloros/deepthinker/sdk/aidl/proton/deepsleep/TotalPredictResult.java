// Stand-in for the vendor OS's deep-sleep prediction result, which only the vendor's devices have: the predicted sleep clusters.
package com.coloros.deepthinker.sdk.aidl.proton.deepsleep;

import java.util.ArrayList;
import java.util.List;

public class TotalPredictResult {
    private final List<DeepSleepCluster> mClusters = new ArrayList<>();

    public List<DeepSleepCluster> getAllPredictClusters() {
        return mClusters;
    }
}
