/*
 * Three load states for card view data: initial, success and error.
 */
package com.garsatia.teltavel.foundation.model

/** 卡片视图数据的加载状态 */
enum class ModelDataStatus {
    INIT,
    CARD_VIEW_LOAD_SUCCESS,
    CARD_VIEW_LOAD_ERROR
}
