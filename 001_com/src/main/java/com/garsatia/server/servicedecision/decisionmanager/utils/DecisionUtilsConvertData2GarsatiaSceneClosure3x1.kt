/*
 * Carries the generic type ArrayList<DiscoverResult2> at runtime for Gson list deserialization.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import com.google.gson.reflect.TypeToken
import scene.DiscoverResult2

class DecisionUtilsConvertData2GarsatiaSceneClosure3x1 : TypeToken<java.util.ArrayList<DiscoverResult2>>()
