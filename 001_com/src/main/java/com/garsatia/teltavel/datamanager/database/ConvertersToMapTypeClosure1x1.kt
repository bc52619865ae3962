/*
 * Captures Map<String, Any> as a generic type so Gson can deserialize into it.
 */
package com.garsatia.teltavel.datamanager.database

import com.google.gson.reflect.TypeToken

class ConvertersToMapTypeClosure1x1 : TypeToken<Map<String, Any>>()
