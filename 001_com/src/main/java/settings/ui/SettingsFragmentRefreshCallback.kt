/*
 * Forwards a nullable list callback to the fragment, unchecked-casting it to SettingsInfo cards.
 */
package settings.ui

import com.dorsaza.aisetting.bean.SettingsInfo

class SettingsFragmentRefreshCallback(val fragment: AISettingFragment) : (List<*>?) -> Unit {
    override fun invoke(cards: List<*>?) {
        @Suppress("UNCHECKED_CAST")
        fragment.bindRecommendedCards(cards as List<SettingsInfo>?)
    }
}
