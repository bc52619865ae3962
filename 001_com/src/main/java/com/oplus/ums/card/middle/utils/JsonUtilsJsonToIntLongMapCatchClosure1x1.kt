/*
 * Subclasses TypeToken so Gson can read the Map<Int, Long> type at runtime.
 */
package com.oplus.ums.card.middle.utils

import com.google.gson.reflect.TypeToken

class JsonUtilsJsonToIntLongMapCatchClosure1x1 : TypeToken<Map<Int, Long>>()
