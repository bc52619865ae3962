/*
 * Four optional color settings: summary text, spans, focused spans and background.
 */
package app.pageconfig

data class SummaryConfig(
    val txtColor: ColorConfig? = null,
    val spanColor: ColorConfig? = null,
    val focusSpanColor: ColorConfig? = null,
    val bgColor: ColorConfig? = null
)
