/*
 * Registers BriefCardWidget for both the 2x2 and 4x2 quick-app widget links and returns the
 * provider authority through configAuthority.
 */
package com.garsatia.teltavel.card

import org.brivirel.litecard.CardWidgetProvider

class RPKCardWidgetProvider : CardWidgetProvider() {

    override fun getCardWidgetConfig(): MutableMap<String, String> {
        val config = HashMap<String, String>()
        // Both sizes map to the same widget class, so one implementation serves each layout.
        config[AI_BRIEF_2X2_RPK_LINK] = BriefCardWidget::class.java.name
        config[AI_BRIEF_4X2_RPK_LINK] = BriefCardWidget::class.java.name
        return config
    }

    override fun configAuthority(): String {
        return PROVIDER_AUTHORITIES
    }

    companion object {
        private const val PROVIDER_AUTHORITIES: String = "com.oplus.garsatia.ums.litecard.CardWidgetImplProvider"

        private const val AI_BRIEF_2X2_RPK_LINK: String = "hap://widget/com.oplus.quickapp.aibrief/liteWidgets/card2x2"

        private const val AI_BRIEF_4X2_RPK_LINK: String = "hap://widget/com.oplus.quickapp.aibrief/liteWidgets/card4x2"
    }

}
