package app.context

import context.AppContextHolder

/** The version of this app, the host of the upks it deploys, as a upk's config checks it. */
object AppVersion {
    @JvmStatic
    fun getHostVersion(): Long = AppContextHolder.getContext().let {
        it.packageManager.getPackageInfo(it.packageName, 0).longVersionCode
    }
}
