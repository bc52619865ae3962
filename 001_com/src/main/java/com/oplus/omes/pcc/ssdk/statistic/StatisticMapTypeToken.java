/*
 * Gives Gson the generic type HashMap<String, Long> so that loadMap decodes JSON numbers as Long
 * values.
 */
package com.oplus.omes.pcc.ssdk.statistic;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StatisticMapTypeToken extends TypeToken<HashMap<String, Long>> {
}
