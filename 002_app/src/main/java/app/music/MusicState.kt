/*
 * Holds the mutable state of one music card: the root div component, a page state, the item's JSON
 * value, and typed references to named component slots (generic, text, slider, button and image).
 * Only the album-logo decision is derived here, from the JSON, and toString prints every field for
 * logging.
 */
package app.music

import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.SliderComponent
import com.oplus.ule.lite.components.TextComponent

import org.json.JSONObject

class MusicState {
    /**
     * Starts true, and nothing in this class clears it.
     */
    var firstLoad: Boolean = true
    var component: DivComponent? = null
    var pageState: Int = 0
    var itemDivValue: JSONObject? = null
    var slotD1: Component? = null
    var slotD2: Component? = null
    var slotD4: Component? = null
    var slotA1: Component? = null
    var slotB1: TextComponent? = null
    var slotC1: TextComponent? = null
    var slotD3: SliderComponent? = null
    var slotE5: ButtonComponent? = null
    var slotE1: ButtonComponent? = null
    var slotE2: ButtonComponent? = null
    var slotE3: ButtonComponent? = null
    var slotE4: ButtonComponent? = null
    var slotD19: ImageComponent? = null
    var slotD20: ImageComponent? = null
    var slotD21: ImageComponent? = null
    var slotD22: ImageComponent? = null
    var slotD23: ImageComponent? = null
    var slotD24: ImageComponent? = null

    fun shouldHideAlbumLogo(): Boolean {
        try {
            // The flag defaults to true when the key or the whole JSON is absent, so the logo is
            // hidden only when showAppLogoOnAlbumArtwork is explicitly false. For example, a null
            // itemDivValue gives true, which is negated to false.
            return !(itemDivValue?.optBoolean("showAppLogoOnAlbumArtwork", true) ?: true)
        } catch (e: Exception) {
            // Any exception raised during the lookup also leaves the logo shown.
            return false
        }
    }

    override fun toString(): String {
        return "Music(isFirstLoad=$firstLoad, component=$component, pageState=$pageState, itemDivValue=$itemDivValue, " +
                "d1=$slotD1, d2=$slotD2, d4=$slotD4, a1=$slotA1, b1=$slotB1, c1=$slotC1, d3=$slotD3, e5=$slotE5, " +
                "e1=$slotE1, e2=$slotE2, e3=$slotE3, e4=$slotE4, " +
                "d19=$slotD19, d20=$slotD20, d21=$slotD21, d22=$slotD22, d23=$slotD23, d24=$slotD24)"
    }

}
