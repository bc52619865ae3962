/*
 * Folds a batch of per-data-type counts into the persisted "desenDataType" totals. It reads the
 * stored JSON, parses it as HashMap<String, Long>, adds each entry through CountMerger, then
 * writes the JSON back together with a fresh latestSaveTime. The read and the write are separate
 * preferences calls.
 */
package com.oplus.omes.ssdk.desen.statistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;

public final class MergeDataTypeTask implements Runnable {
  public final DesenStatistic statistic;
  
  public final HashMap types;
  
  public MergeDataTypeTask(DesenStatistic statistic, HashMap types) {
    this.statistic = statistic;
    this.types = types;
  }
  
  @Override
  public final void run() {
    DesenStatistic desenStatistic = this.statistic;
    Context context = desenStatistic.context;
    String json = context.getSharedPreferences("desen_pcc_statistic", Context.MODE_PRIVATE).getString("desenDataType", null);
    HashMap totals;
    // No stored totals yet, so the merge starts from an empty map.
    if (json == null) {
      totals = new HashMap<>();
    } else {
      totals = (HashMap) (new Gson()).fromJson(json, (new PccDesenStatistic$3()).getType());
    }
    // For example, totals {"phone":5} merged with types {"phone":2,"email":1} give
    // {"phone":7,"email":1}.
    this.types.forEach(new CountMerger(totals));
    json = (new Gson()).toJson(totals);
    SharedPreferences.Editor editor = context.getSharedPreferences("desen_pcc_statistic", Context.MODE_PRIVATE).edit();
    editor.putString("desenDataType", json);
    editor.putLong("latestSaveTime", System.currentTimeMillis());
    editor.apply();
  }
}
