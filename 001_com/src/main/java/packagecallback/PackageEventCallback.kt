package packagecallback

/**
 * Told by rentevik.PackageChangeWatcher when a package it follows is added or removed.
 */
interface PackageEventCallback {
    fun onPackageChanged()
}
