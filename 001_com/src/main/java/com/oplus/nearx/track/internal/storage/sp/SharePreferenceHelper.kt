/*
 * Hands out SharePreferenceStore instances: one default store, and one per appKeyId cached in a
 * concurrent map. File names start from a configured prefix plus "track_preference". When
 * multi-process mode is on and this is not the main process, the process name is appended, and the
 * per-id stores also append the id. The choice between the local and provider-backed store types
 * is driven by GlobalConfigHelper.isMultiProcess, which is read once when the companion
 * initializes.
 */
package com.oplus.nearx.track.internal.storage.sp

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.ProcessUtil
import java.util.concurrent.ConcurrentHashMap

class SharePreferenceHelper {

    companion object {

        /**
         * Entries are only added, so each id keeps one store for the life of the process.
         */
        private val instances = ConcurrentHashMap<Long, SharePreferenceStore>()

        private val preferenceName: String = GlobalConfigHelper.preferencePrefix + "track_preference"

        private val isMultiProcess = GlobalConfigHelper.isMultiProcess

        private val processPreferenceName =
            if (ProcessUtil.isMainProcess() || !isMultiProcess) {
                preferenceName
            } else {
                "${preferenceName}_${ProcessUtil.getProcessName()}"
            }

        private val context by lazy {
            GlobalConfigHelper.context
        }

        /**
         * Both default stores are lazy, and only the one that getDefaultPreference picks is ever
         * built.
         */
        private val preferenceImpl by lazy {
            SharePreferenceLocalStore(context, processPreferenceName)
        }

        private val sharePreferenceProcessImpl by lazy {
            SharePreferenceProviderStore(context, processPreferenceName)
        }

        private fun buildPreferenceName(appKeyId: Long): String {
            // For id 42 this gives "p_track_preference_42" in the main process, and
            // "p_track_preference_app:push_42" in that secondary process.
            return if (ProcessUtil.isMainProcess() || !isMultiProcess) {
                "${preferenceName}_${appKeyId}"
            } else {
                "${preferenceName}_${ProcessUtil.getProcessName()}_${appKeyId}"
            }
        }

        @JvmStatic
        fun getDefaultPreference(): SharePreferenceStore {
            // When isMultiProcess is true the local store is returned, otherwise the
            // provider-backed one.
            return if (isMultiProcess) {
                preferenceImpl
            } else {
                sharePreferenceProcessImpl
            }
        }

        @JvmStatic
        fun getInstance(appKeyId: Long): SharePreferenceStore = getPreferenceById(appKeyId)

        @JvmStatic
        fun getPreferenceById(appKeyId: Long): SharePreferenceStore {
            // Two threads may both construct a store, but putIfAbsent keeps the first one and both
            // then return that stored instance.
            return instances[appKeyId] ?: run {
                instances[appKeyId] ?: run {
                    instances.putIfAbsent(
                        appKeyId, if (isMultiProcess) {
                            SharePreferenceLocalStore(GlobalConfigHelper.context, buildPreferenceName(appKeyId))
                        } else {
                            SharePreferenceProviderStore(GlobalConfigHelper.context, buildPreferenceName(appKeyId))
                        }
                    )
                    // The entry must exist at this point, because putIfAbsent has just ensured it.
                    instances[appKeyId]!!
                }
            }
        }
    }
}
