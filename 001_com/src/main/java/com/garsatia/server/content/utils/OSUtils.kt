package com.garsatia.server.content.utils

import android.os.Build
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.content.sdk.StaticSdk
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.os.OplusBuild

/**
 * The OS that the device runs, as the content SDK's preset scene cards read it. Written from its callers.
 */
object OSUtils {
    private const val OS_RECOMMEND_PAGE_FEATURE = "com.oplus.tips.os_recommend_page_index"

    fun osVersion(): Int = OplusBuild.getOplusOSVERSION()

    fun getOsVersion(): Int = osVersion()

    /** The OS's SDK level, the version code that AccessUtil.getSdkLevel also reads. */
    fun getSdkVersion(): Int = osVersion()

    /** Whether the hosts carry the preset cards' upks, as they do from OS 14 on. */
    fun isHostSupported(): Boolean = AccessUtil.isOs14()

    /** The brand whose OS the device runs. */
    fun getOsName(): String = Build.BRAND.orEmpty()

    /** Whether the device's app features answered the OS recommendation page. */
    fun isFeatureFetched(): Boolean =
        AppFeatureProviderUtils.isFeatureSupport(StaticSdk.getContext().contentResolver, OS_RECOMMEND_PAGE_FEATURE)
}
