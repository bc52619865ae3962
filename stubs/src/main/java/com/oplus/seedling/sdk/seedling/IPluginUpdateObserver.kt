// Stand-in for the host's seedling SDK observer of plug-in update checks, which can't be had: the two callbacks the app implements.
package com.oplus.seedling.sdk.seedling

interface IPluginUpdateObserver {

    fun onPluginCheckUpdateResult(status: Int, pluginType: Int)

    fun onPluginCheckUpdateResult(status: Int, newVersion: Int, oldVersion: Int, downloadSize: Long)
}
