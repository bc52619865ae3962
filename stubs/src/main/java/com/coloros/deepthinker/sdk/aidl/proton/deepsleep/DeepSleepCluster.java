// Stand-in for the vendor OS's deep-sleep cluster, which only the vendor's devices have: one predicted sleep and wake period.
package com.coloros.deepthinker.sdk.aidl.proton.deepsleep;

/**
 * Holds one predicted sleep and wake period: each public constructor passes through the private
 * one, which sets every field not given to zero, and only the two periods can be read back.
 */
public class DeepSleepCluster {
    private final int mClusterIndex;
    private final double mSleepTimePeriod;
    private final double mWakeTimePeriod;
    private final double mSleepTimePointMedian;
    private final double mSleepTimePointLowerQuartile;
    private final double mSleepTimePointUpperQuartile;
    private final double mSleepTimePointInterquartileRange;

    public DeepSleepCluster(double sleepTimePeriod, double wakeTimePeriod) {
        this(0, sleepTimePeriod, wakeTimePeriod, 0, 0, 0, 0);
    }

    public DeepSleepCluster(double sleepTimePeriod, double wakeTimePeriod, double sleepTimePointMedian) {
        this(0, sleepTimePeriod, wakeTimePeriod, sleepTimePointMedian, 0, 0, 0);
    }

    public DeepSleepCluster(int clusterIndex, double sleepTimePeriod, double wakeTimePeriod, double sleepTimePointMedian) {
        this(clusterIndex, sleepTimePeriod, wakeTimePeriod, sleepTimePointMedian, 0, 0, 0);
    }

    public DeepSleepCluster(double sleepTimePeriod, double wakeTimePeriod, double sleepTimePointMedian,
                            double lowerQuartile, double upperQuartile, double interquartileRange) {
        this(0, sleepTimePeriod, wakeTimePeriod, sleepTimePointMedian, lowerQuartile, upperQuartile, interquartileRange);
    }

    private DeepSleepCluster(int clusterIndex, double sleepTimePeriod, double wakeTimePeriod, double sleepTimePointMedian,
                             double lowerQuartile, double upperQuartile, double interquartileRange) {
        mClusterIndex = clusterIndex;
        mSleepTimePeriod = sleepTimePeriod;
        mWakeTimePeriod = wakeTimePeriod;
        mSleepTimePointMedian = sleepTimePointMedian;
        mSleepTimePointLowerQuartile = lowerQuartile;
        mSleepTimePointUpperQuartile = upperQuartile;
        mSleepTimePointInterquartileRange = interquartileRange;
    }

    public double getSleepTimePeriod() {
        return mSleepTimePeriod;
    }

    public double getWakeTimePeriod() {
        return mWakeTimePeriod;
    }
}
