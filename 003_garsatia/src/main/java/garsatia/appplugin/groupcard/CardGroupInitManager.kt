/*
 * Records the host's SDK version and returns a three-item list to the host, while the other entry
 * points only log. exchangeVersion stores the entrance version in public fields that other code
 * can read, then passes it on to VersionRecorder.
 */
package garsatia.appplugin.groupcard

import android.content.Context

import androidx.annotation.Keep

import com.oplus.groupcard.plugin.utils.GCPLog

import common.VersionRecorder

import garsatia.app.groupcard.plugininterface.CardGroupInitManagerCompatibleImpl

/**
 * 卡片组件交换数据、初始化管理类
 */
@Keep
object CardGroupInitManager : CardGroupInitManagerCompatibleImpl() {
    private const val TAG = "CardGroupInitManager"

    // 接入方的SDK版本名
    var entranceSdkVersionName: String? = null
    // 接入方的SDK版本号
    var entranceSdkVersionCode = 0

    var pluginSdkVersionCode = 0
    private var pluginSdkVersionName: String? = null
    private var pluginGitCommitHash: String? = null

    /**
     * 交换版本数据
     * @param sdkVersionName: 接入方的SDK版本名
     * @param sdkVersionCode: 接入方的SDK版本号
     */
    fun exchangeVersion(sdkVersionName: String, sdkVersionCode: String): List<String> {
        GCPLog.i(TAG, "exchangeVersion, entrance SeedlingSdk version, " +
                "sdkVersionName = $sdkVersionName, sdkVersionCode = $sdkVersionCode")

        // 接入方的SDK版本号
        entranceSdkVersionCode = sdkVersionCode.toInt()
        // 接入方的SDK版本名
        entranceSdkVersionName = sdkVersionName

        // 插件的SDK版本号
        pluginSdkVersionCode = "".toIntOrNull() ?: 0
        // 插件的SDK版本名
        pluginSdkVersionName = ""
        pluginGitCommitHash = ""

        VersionRecorder.record(entranceSdkVersionName, entranceSdkVersionCode,
            "", "")
        return listOf(
            "",
            "",
            pluginGitCommitHash ?: "null"
        )
    }

    /**
     * 初始化SDK
     */
    fun initSdk(appContext: Context) {
        GCPLog.i(TAG, "initSdk")
    }

    /**
     * Only logs the level; nothing is released here.
     */
    fun onTrimMemory(level: Int) {
        GCPLog.i(TAG, "onTrimMemory,level:$level")
    }

    /**
     * 释放资源时调用
     */
    fun releaseSdk() {
        GCPLog.i(TAG, "releaseSdk")
    }
}
