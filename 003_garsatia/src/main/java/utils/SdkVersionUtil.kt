package utils

import common.VersionRecorder
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_20
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_54
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_9

/**
 * Checks of the host SDK's version code (as exchanged through CardGroupInitManager) against the
 * version that brought a host call.
 */
object SdkVersionUtil {

    fun hostVersionCode(): Int = VersionRecorder.entranceVersionCode

    fun isSupportVersion(version: Int): Boolean = hostVersionCode() >= version

    /** Hosts before 1.2.9 don't hand the plug-in's own scene manager to each group card. */
    fun isSdkUnder129(): Boolean = hostVersionCode() < SDK_1_2_9

    /** The host takes the "onGroupCardReady" call since 1.2.54. */
    fun isSupportGroupCardReady(): Boolean = isSupportVersion(SDK_1_2_54)

    /** The host's card info carries the decision's card configs since 1.2.20. */
    fun isSupportDecisionCardConfig(): Boolean = isSupportVersion(SDK_1_2_20)
}
