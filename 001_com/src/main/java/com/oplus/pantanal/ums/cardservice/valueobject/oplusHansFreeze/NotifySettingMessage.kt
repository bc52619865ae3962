package com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze

/** Lazy log message of the sub-domain switch's notice to the settings (variant as its caller passes it). */
class NotifySettingMessage(private val variant: Int) : () -> Any? {
    override fun invoke(): Any = "notifySeedlingChangeToSetting($variant)"
}
