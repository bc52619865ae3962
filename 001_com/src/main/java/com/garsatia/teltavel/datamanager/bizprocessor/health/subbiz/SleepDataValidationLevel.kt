package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

/**
 * 睡眠数据校验级别：基础校验只要求有睡眠时长，完整校验还要求有主睡眠
 */
enum class SleepDataValidationLevel {
    BASIC_CHECK,
    FULL_CHECK
}
