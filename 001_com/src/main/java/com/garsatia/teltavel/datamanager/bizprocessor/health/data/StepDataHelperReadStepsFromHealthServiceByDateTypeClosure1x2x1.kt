/*
 * Gson type token that keeps the List<DayStepData> element type for JSON parsing.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import com.google.gson.reflect.TypeToken

class StepDataHelperReadStepsFromHealthServiceByDateTypeClosure1x2x1 : TypeToken<List<DayStepData>>()
