package com.garsatia.server.common.utils

import com.google.gson.reflect.TypeToken

/**
 * bean转list json的类型标记。
 */
internal class GsonUtilBeanToListJsonClosure : TypeToken<ArrayList<Any>>()
