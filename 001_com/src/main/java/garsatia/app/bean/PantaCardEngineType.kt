package garsatia.app.bean

import androidx.annotation.Keep

/* 智能卡引擎类型 */
@Keep
enum class PantaCardEngineType {
    /* 智能卡UI渲染引擎 */
    SMART_ENGINE,
    /* 秒开互联卡片 */
    INSTANT,
    /* 端侧渲染引擎 */
    SEEDLING
}
