package com.garsatia.server.servicedecision.common.utils

import com.google.gson.reflect.TypeToken

/**
 * Type token used to deserialize a JSON array into a list.
 */
class GsonExtensionsJsonToListClosure : TypeToken<List<Any>>()
