/*
 * Captures the generic type ArrayList<MissingResult> for Gson, since a plain class literal loses
 * the element type.
 */
package com.garsatia.server.content.discover.utils

import com.google.gson.reflect.TypeToken
import com.garsatia.server.content.discover.discover.MissingResult

class MissingResultsTypeToken : TypeToken<ArrayList<MissingResult>>()
