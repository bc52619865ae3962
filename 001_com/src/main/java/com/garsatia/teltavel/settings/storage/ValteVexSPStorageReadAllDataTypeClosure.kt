package com.garsatia.teltavel.settings.storage

import com.google.gson.reflect.TypeToken
import com.garsatia.teltavel.settings.ValteVex

/**
 * 用自定义 TypeToken 表达 List<ValteVex> 的泛型类型，供 Gson 解析使用。
 */
class ValteVexSPStorageReadAllDataTypeClosure : TypeToken<List<ValteVex>>()
