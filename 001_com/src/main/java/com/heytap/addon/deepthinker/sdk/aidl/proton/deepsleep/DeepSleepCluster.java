/*
 * Holds one platform deep-sleep cluster, the oplus class on R and later or the coloros class below
 * R, and forwards reads to it. The wrapping constructors store a platform object as given. The
 * numeric constructors build the platform object for the running version, passing the same
 * arguments in the same order. The getters choose by version rather than by which field is set, so
 * a coloros object wrapped on R leaves the getters reading a null field.
 */
package com.heytap.addon.deepthinker.sdk.aidl.proton.deepsleep;

import com.heytap.addon.utils.VersionUtils;

public class DeepSleepCluster {

    /**
     * Set on R and later, or by the oplus wrapping constructor.
     */
    private com.oplus.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster mDeepSleepCluster;

    /**
     * Set below R, or by the coloros wrapping constructor.
     */
    private com.coloros.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster mQDeepSleepCluster;

    /**
     * The argument should match the running version, since the getters read this field only on R
     * and later.
     */
    public DeepSleepCluster(com.oplus.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster deepSleepCluster) {
        mDeepSleepCluster = deepSleepCluster;
    }

    public DeepSleepCluster(com.coloros.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster deepSleepCluster) {
        mQDeepSleepCluster = deepSleepCluster;
    }

    /**
     * Builds a cluster from sleep and wake periods alone; the longer overloads add the median
     * sleep time point, a cluster index or quartile statistics.
     */
    public DeepSleepCluster(double sleepTimePeriod, double wakeTimePeriod) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mDeepSleepCluster = new com.oplus.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster(sleepTimePeriod,
                    wakeTimePeriod);
        } else {
            mQDeepSleepCluster = new com.coloros.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster(sleepTimePeriod,
                    wakeTimePeriod);
        }
    }

    public DeepSleepCluster(double sleepTimePeriod, double wakeTimePeriod,
                            double sleepTimePointMedian) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mDeepSleepCluster = new com.oplus.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster(sleepTimePeriod,
                    wakeTimePeriod, sleepTimePointMedian);
        } else {
            mQDeepSleepCluster = new com.coloros.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster(sleepTimePeriod,
                    wakeTimePeriod, sleepTimePointMedian);
        }
    }

    /**
     * clusterIndex comes first here, before the three period values, matching the platform
     * constructors' order.
     */
    public DeepSleepCluster(int clusterIndex, double sleepTimePeriod, double wakeTimePeriod,
                            double sleepTimePointMedian) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mDeepSleepCluster = new com.oplus.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster(clusterIndex,
                    sleepTimePeriod, wakeTimePeriod, sleepTimePointMedian);
        } else {
            mQDeepSleepCluster = new com.coloros.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster(clusterIndex,
                    sleepTimePeriod, wakeTimePeriod, sleepTimePointMedian);
        }
    }

    /**
     * Passes all six statistics straight through, with no check that the quartiles agree with the
     * interquartile range.
     */
    public DeepSleepCluster(double sleepTimePeriod, double wakeTimePeriod, double sleepTimePointMedian,
                            double sleepTimePointLowerQuartile, double sleepTimePointUpperQuartile,
                            double sleepTimePointInterquartileRange) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mDeepSleepCluster = new com.oplus.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster(sleepTimePeriod,
                    wakeTimePeriod, sleepTimePointMedian, sleepTimePointLowerQuartile,
                    sleepTimePointUpperQuartile, sleepTimePointInterquartileRange);
        } else {
            mQDeepSleepCluster = new com.coloros.deepthinker.sdk.aidl.proton.deepsleep.DeepSleepCluster(sleepTimePeriod,
                    wakeTimePeriod, sleepTimePointMedian, sleepTimePointLowerQuartile,
                    sleepTimePointUpperQuartile, sleepTimePointInterquartileRange);
        }
    }

    /**
     * Reads the period from whichever platform object the version selects.
     */
    public double getSleepTimePeriod() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mDeepSleepCluster.getSleepTimePeriod();
        } else {
            return mQDeepSleepCluster.getSleepTimePeriod();
        }
    }

    public double getWakeTimePeriod() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mDeepSleepCluster.getWakeTimePeriod();
        } else {
            return mQDeepSleepCluster.getWakeTimePeriod();
        }
    }
}
