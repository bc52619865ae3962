package com.garsatia.teltavel.foundation.model

/** 卡片尺寸，size 为服务配置里的尺寸值 */
enum class ViewSizeType(val size: Int) {
    SIZE_1x2(1),
    SIZE_2x2(2),
    SIZE_2x4(3),
    SIZE_4x4(4),
    CUSTOM(0)
}
