package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.CommonUtils

/**
 * What the assistant screen declares about seedling cards: whether it lets them be dragged by their
 * reserved flag (its meta-data).
 */
object AssistantSeedlingOption {
    val isSupportDragByReservedFlag: Int
        get() = CommonUtils.getPackageInt(0, "com.coloros.assistantscreen", "isSupportDragByReservedFlag")
}
