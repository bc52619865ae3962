/*
 * Subclassing TypeToken keeps the generic HashMap<String, Long> type, so Gson parses values as
 * Long instead of Double.
 */
package com.oplus.omes.ssdk.desen.statistic;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * desenDataType 统计数据的 Gson 类型
 */
class PccDesenStatistic$3 extends TypeToken<HashMap<String, Long>> {
  public PccDesenStatistic$3() {
  }
}
