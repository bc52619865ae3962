/*
 * TypeToken subclass that lets Gson see the generic type List<Any>.
 */
package com.garsatia.server.common.utils

import com.google.gson.reflect.TypeToken

internal class GsonHelperListToParamBeanJsonListTypeClosure1x1 : TypeToken<List<Any>>()
