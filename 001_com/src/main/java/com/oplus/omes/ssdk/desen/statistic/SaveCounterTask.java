/*
 * Writes one int counter under its key into "desen_pcc_statistic" and stamps latestSaveTime.
 * DesenStatistic.saveCount queues it on the background executor.
 */
package com.oplus.omes.ssdk.desen.statistic;

import android.content.Context;
import android.content.SharedPreferences;

public final class SaveCounterTask implements Runnable {
  public final DesenStatistic statistic;
  public final String name;
  public final int value;
  
  public SaveCounterTask(DesenStatistic statistic, String name, int value) {
    this.statistic = statistic;
    this.name = name;
    this.value = value;
  }
  
  @Override
  public final void run() {
    DesenStatistic desenStatistic = this.statistic;
    Context context = desenStatistic.context;
    SharedPreferences.Editor editor = context.getSharedPreferences("desen_pcc_statistic", Context.MODE_PRIVATE).edit();
    editor.putInt(this.name, this.value);
    editor.putLong("latestSaveTime", System.currentTimeMillis());
    // apply updates the in-memory preferences at once and writes to disk asynchronously, so the
    // write is not confirmed when run returns.
    editor.apply();
  }
}
