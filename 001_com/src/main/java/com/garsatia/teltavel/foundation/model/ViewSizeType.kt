package com.garsatia.teltavel.foundation.model

/** 卡片尺寸，size 为卡片配置（CardConfigInfo）里的尺寸值：1 为 2x2，2 为 2x4，3 为 4x4，5 为 1x2 */
enum class ViewSizeType(val size: Int) {
    SIZE_1x2(5),
    SIZE_2x2(1),
    SIZE_2x4(2),
    SIZE_4x4(3),
    CUSTOM(0)
}
