/*
 * Supplies preview-card asset settings to AbsCardResourceManager. It supports a single card type
 * on OS 30 or later, and it builds file tokens from the device type and the UI mode.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.ScreenUtils2
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.configuration.repository.AbsCardResourceManager
import com.oplus.ums.card.configuration.repository.DeviceType
import com.oplus.ums.card.configuration.repository.UiMode
import org.koin.core.component.KoinComponent

class PreviewCardResourceManager : KoinComponent, AbsCardResourceManager() {

    /**
     * The display state is probed once, on first use, and the phone or pad result is reused for
     * every later token.
     */
    private val deviceTypeLazy: Lazy<DeviceType> = lazy {
        ScreenUtils2.initDisplayState()
        if (ScreenUtils2.isTablet) DeviceType.PAD else DeviceType.PHONE
    }

    override fun isCardTypeSupported(cardType: Int): Boolean =
        VersionUtils2.isOplusOs30OrLater() && cardType == 222220070

    override fun getAssetPrefix(): String = "card/previews/"

    /**
     * The token joins the device token and the UI mode token with an underscore, in that order.
     */
    override fun getUiModeFileToken(uiMode: UiMode): String = "${deviceTypeLazy.value.token()}_${uiMode.token()}"
}
