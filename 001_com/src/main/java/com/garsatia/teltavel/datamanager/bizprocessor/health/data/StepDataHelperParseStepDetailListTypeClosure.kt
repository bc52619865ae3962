/*
 * Gson type token that keeps the List<StepDetailData> element type for JSON parsing.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import com.google.gson.reflect.TypeToken

class StepDataHelperParseStepDetailListTypeClosure : TypeToken<List<StepDetailData>>()
