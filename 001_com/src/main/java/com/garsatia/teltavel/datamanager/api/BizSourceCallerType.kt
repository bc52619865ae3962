/*
 * Passed to BizSourceFetcher so a fetch knows which of these callers asked.
 */
package com.garsatia.teltavel.datamanager.api

/** 谁在取业务源数据：简报页面、桌面卡片，或定时任务 */
enum class BizSourceCallerType {
    PAGE,
    CARD,
    ALARM
}
