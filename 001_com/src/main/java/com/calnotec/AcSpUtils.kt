/*
 * Hands out one SpWrapper per preferences name and keeps it in a shared map. getSp tries the
 * encrypted variant first. Building its AES256-GCM master key or its file may throw, and then it
 * yields null so that a plain wrapper is made instead. Both paths check the map first, so the
 * first wrapper made for a name is reused from then on, whether it is encrypted or not.
 */
package com.calnotec

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.platform.usercenter.common.util.AcLogUtil

object AcSpUtils {

    /**
     * Plain HashMap; every read and write in this object holds its lock, so one name gets one
     * wrapper.
     */
    val cache by lazy { HashMap<String, SpWrapper>() }

    // Prefers encrypted preferences and falls back to plain ones when they cannot be created.
    @JvmStatic
    fun getSp(name: String, context: Context): SpWrapper {
        return getEncryptedSp(name, context) ?: getPlainSp(name, context)
    }

    @JvmStatic
    fun getPlainSp(name: String, context: Context): SpWrapper {
        return synchronized(cache) { cache[name] ?: SpWrapper(
            context.getSharedPreferences(name, Context.MODE_PRIVATE),
            false,
            name,
        ).apply {
            cache[name] = this
        } }
    }

    @JvmStatic
    fun getEncryptedSp(name: String, context: Context): SpWrapper? {
        // A plain wrapper already cached under this name is returned here too, so getSp never
        // moves an existing name over to encryption.
        return synchronized(cache) { cache[name] ?: try {
            val masterKeyAlias = MasterKey.Builder(context).let {
                it.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                it.build()
            }
            EncryptedSharedPreferences.create(
                context,
                name,
                masterKeyAlias,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            ).apply {
                AcLogUtil.i("AcSpUtils", "create EncryptedSharedPreferences for $name")
            }.let {
                SpWrapper(it, true, name)
            }.apply {
                cache[name] = this
            }
        } catch (e: Throwable) {
            // Catching Throwable covers key-store and file errors alike. Nothing is cached on
            // failure, so the next call tries creation again.
            AcLogUtil.e("AcSpUtils", "getEncryptedSp error! $e")
            null
        } }
    }

    @JvmStatic
    fun getLoggedSp(context: Context): SpWrapper {
        // These fixed names get plain storage unless getEncryptedSp cached an encrypted wrapper
        // for the same name first.
        return getPlainSp("spLogged", context)
    }

    @JvmStatic
    fun getSdkCommonSp(context: Context): SpWrapper {
        return getPlainSp("sdkCommonSp", context)
    }
}
