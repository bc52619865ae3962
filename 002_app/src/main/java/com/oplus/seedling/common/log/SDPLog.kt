package com.oplus.seedling.common.log

import android.content.Context
import app.log.LogSinkLogger

/**
 * Logger of the seedling plug-in ("Panta_SDP"). The plug-in that loads sets its version and the
 * client it serves; both go into the tag and the message suffix.
 */
object SDPLog : LogSinkLogger("Panta_SDP") {

    private var appName = "Panta_SDP"
    private var clientName = ""
    private var versionName = ""
    private var versionCode = ""
    private var commitId = ""

    /** Reads the app's build type, which sets the lowest level logged. */
    fun init(context: Context) = initBuildType(context)

    fun setAppInfo(versionName: String, versionCode: String, commitId: String) {
        this.versionName = versionName
        this.versionCode = versionCode
        this.commitId = commitId
        msgSuffix = "[$versionName,$commitId]"
    }

    fun setAppName(name: String) {
        appName = name
        resetTagPrefix()
    }

    fun setClientName(name: String) {
        clientName = name
        resetTagPrefix()
    }

    private fun resetTagPrefix() {
        tagPrefix = if (clientName.isEmpty()) appName else "${appName}_$clientName"
    }

    fun getSdkVersionName(): String = versionName

    fun getAppVerCode(): String = versionCode

    /** Version, version code and commit of the plug-in, as reported with its track events. */
    fun sdkAndPluginInfo(): String = "$versionName,$versionCode,$commitId"
}
