package observer

/**
 * Told by BreenoSwitchSettingObserver when the assistant's master switch, its sub-domain switches
 * or its personal-privacy switch change.
 */
interface SwitchChangeListener {
    fun onMasterSwitchChanged()

    fun onSubDomainSwitchChanged()

    fun onPersonalPrivacyChanged()
}
