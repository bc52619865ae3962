/*
 * Gson type token that captures the generic List<HeartRateStatData?> type for deserialization.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import com.google.gson.reflect.TypeToken

class HeartRateDataHelperParseHeartRateStatListTypeClosure1x1 : TypeToken<List<HeartRateStatData?>?>()
