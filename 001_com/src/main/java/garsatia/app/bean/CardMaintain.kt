package garsatia.app.bean

import androidx.annotation.Keep

/**
 * 卡片维护信息
 */
@Keep
data class CardMaintain(
        var style: String = "",
        var description: String = ""
)
