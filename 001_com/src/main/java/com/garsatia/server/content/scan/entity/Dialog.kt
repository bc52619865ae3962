package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep

/**
 * [Keep]注解表示禁止混淆该类
 */
@Keep
data class Dialog(
    val human: String?,
    val assistant: String?
)
