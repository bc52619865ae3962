package content

import app.pageconfig.ColorConfig

/** 卡片上的一段文字及其颜色（无颜色时用卡片默认色） */
data class TextContent(
    @JvmField var text: String = "",
    @JvmField val color: ColorConfig? = null
)
