package com.garsatia.teltavel.operation.remote

import com.google.gson.reflect.TypeToken
import com.garsatia.teltavel.operation.remote.dto.OperationConfigDto

/**
 * 用于 Gson 解析运营配置的 TypeToken。
 */
class OperationDtoManagerParseOperationConfigTypeClosure1x1 : TypeToken<OperationConfigDto>()
