/*
 * Groups a card's size, subtitle, content text, background and button settings, all of them
 * optional.
 */
package app.pageconfig

data class BriefCardConfig(val size: Int? = null, val subtitle: TextConfig? = null, val content: TextConfig? = null, val bg: BgConfig? = null, val btn: BtnConfig? = null) {

}
