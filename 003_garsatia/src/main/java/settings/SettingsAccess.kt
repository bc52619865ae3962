package settings

import android.content.ContentResolver
import android.provider.Settings

/** Reads of the system settings tables. */
object SettingsAccess {
    object Secure {
        fun getInt(resolver: ContentResolver, name: String, default: Int): Int =
            Settings.Secure.getInt(resolver, name, default)

        fun getString(resolver: ContentResolver, name: String): String? =
            Settings.Secure.getString(resolver, name)
    }

    object System {
        fun getInt(resolver: ContentResolver, name: String, default: Int): Int =
            Settings.System.getInt(resolver, name, default)
    }
}
