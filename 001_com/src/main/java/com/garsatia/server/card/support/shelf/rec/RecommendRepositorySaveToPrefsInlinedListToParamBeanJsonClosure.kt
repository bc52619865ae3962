/*
 * Subclassing TypeToken keeps the List<RecInfo> type readable by Gson at runtime.
 */
package com.garsatia.server.card.support.shelf.rec

import com.google.gson.reflect.TypeToken

class RecommendRepositorySaveToPrefsInlinedListToParamBeanJsonClosure : TypeToken<List<RecInfo>>()
