package cl

import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_48
import utils.SdkVersionUtil

/** Whether the host replies to the group card's messages in the form with extras (SDK 1.2.48 on). */
object SubjectChangeSupport {
    val isChangeSubject: Boolean
        get() = SdkVersionUtil.isSupportVersion(SDK_1_2_48)
}
