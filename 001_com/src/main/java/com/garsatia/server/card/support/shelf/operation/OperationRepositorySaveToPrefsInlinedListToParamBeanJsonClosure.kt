/*
 * Subclassing TypeToken keeps the List<OperationInfo> type readable by Gson at runtime.
 */
package com.garsatia.server.card.support.shelf.operation

import com.google.gson.reflect.TypeToken

class OperationRepositorySaveToPrefsInlinedListToParamBeanJsonClosure : TypeToken<List<OperationInfo>>()
