/*
 * Top-level page settings that tie together the greeting, animation list, summary colors, masks
 * and backgrounds; every part may be null, so readers must null-check each one.
 */
package app.pageconfig

data class PageConfig(
    val greet: GreetConfig? = null,
    val ipList: List<IpConfig>? = null,
    val summary: SummaryConfig? = null,
    val mask: ColorConfig? = null,
    val liteMask: ColorConfig? = null,
    val topBg: BgConfig? = null,
    val bg: BgConfig? = null,
) {
}
