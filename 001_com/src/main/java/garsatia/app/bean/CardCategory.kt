package garsatia.app.bean

import androidx.annotation.Keep

/**
 * 前端卡片类型
 *
 */
@Keep
enum class CardCategory {
    /**
     * Declaration order fixes ordinals; reordering changes any ordinal-based values.
     */
    UNKNOWN,      // 未知
    APP,          // 应用卡片
    INSTANT,      // 信息卡片
    SEEDLING,     // 种子卡片
    WIDGET,       // 服务卡片
    APP_DRAGONFLY,// 蜻蜓卡片
    GROUP_CARD    // 分组卡片
}
