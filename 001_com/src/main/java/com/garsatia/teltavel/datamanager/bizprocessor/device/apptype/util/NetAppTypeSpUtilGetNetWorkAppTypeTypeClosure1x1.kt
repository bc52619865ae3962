package com.garsatia.teltavel.datamanager.bizprocessor.device.apptype.util

import com.google.common.reflect.TypeToken

/**
 * Subclass of [TypeToken] that keeps the generic type Map<String, Int> available at runtime.
 */
class NetAppTypeSpUtilGetNetWorkAppTypeTypeClosure1x1 : TypeToken<Map<String, Int>>()
