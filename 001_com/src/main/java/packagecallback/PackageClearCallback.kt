package packagecallback

/**
 * Told by rentevik.PackageDataClearWatcher when the data of a package it follows is cleared.
 */
interface PackageClearCallback {
    fun onPackageChanged(packageName: String)
}
