package app.pageconfig

/**
 * 文本配置
 */
data class TextConfig(
    val text: String? = null,
    val textColor: ColorConfig? = null // 文本颜色
)
