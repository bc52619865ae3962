package app.groupcard.permission

import android.content.Context
import android.content.pm.PackageManager
import kotlin.reflect.KClass

/**
 * A meta-data value of another installed app, or [default] when the app, the key or a value of
 * that type is missing.
 */
fun <T : Any> Context.getMetaDataFromApp(packageName: String, key: String, type: KClass<T>, default: T): T {
    val value = try {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.get(key)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
    return if (type.isInstance(value)) type.javaObjectType.cast(value)!! else default
}
