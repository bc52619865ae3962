package feature

import app.prefs.SharedPrefs

/**
 * The switch of the card overviews' grant when a client asks for the fluid cloud settings (written from its
 * caller): a common config item, which `DataConfigListUpdater` stores under its name, on when "1".
 */
object PermissionFeature {
    fun isEnabled(): Boolean = SharedPrefs.getString("permission_feature") == "1"
}
