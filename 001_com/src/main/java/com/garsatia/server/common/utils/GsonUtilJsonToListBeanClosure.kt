package com.garsatia.server.common.utils

import com.google.gson.reflect.TypeToken

/**
 * json转list bean的类型标记。
 */
internal class GsonUtilJsonToListBeanClosure : TypeToken<List<Any>>()
