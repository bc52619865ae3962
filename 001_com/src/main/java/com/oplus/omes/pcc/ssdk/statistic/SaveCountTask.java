/*
 * Writes one integer counter into the "pcc_statistic" preferences under its key and stamps
 * latestSaveTime; PccStatistic.saveCount queues it on the single executor.
 */
package com.oplus.omes.pcc.ssdk.statistic;

import android.content.SharedPreferences;
import android.content.Context;

public final class SaveCountTask implements Runnable {
    public final PccStatistic statistic;

    public final String key;

    public final int count;

    public SaveCountTask(PccStatistic statistic, String key, int count) {
        this.statistic = statistic;
        this.key = key;
        this.count = count;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This uses the same file name as PccStatistic, so the constructor reads the value back
        // next time; apply makes the disk write asynchronous.
        SharedPreferences.Editor edit = this.statistic.context.getSharedPreferences("pcc_statistic", Context.MODE_PRIVATE).edit();
        edit.putInt(this.key, this.count);
        edit.putLong("latestSaveTime", System.currentTimeMillis());
        edit.apply();
    }
}
