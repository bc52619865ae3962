/*
 * Implements the same DAO contract in another process by forwarding each operation through
 * ContentResolver.call on TrackCommonProviderUris.URI. The method names match the provider's
 * dispatch strings. Entities travel as JSON strings in Bundle extras under "appIds" or
 * "appConfig". Results come back as a long array under "appIdsArray" or a JSON string under
 * "appConfig". Every exception is caught and logged: saves then do nothing further, and queries
 * return null.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getStringValue
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackCommonProviderUris
import com.oplus.nearx.track.internal.utils.LogHelper

class TrackCommonDaoRemoteProxy(val context: Context) : TrackCommonDao {

    override fun saveAppIds(appIds: AppIds) {
        // A failure in the remote call is only logged, so the caller cannot tell whether the save
        // reached the provider.
        runCatching {
            context.contentResolver.call(
                TrackCommonProviderUris.URI,
                "saveAppIds", null, Bundle().apply {
                    putString("appIds", AppIds.toJson(appIds).toString())
                }
            )
        }.onFailure {
            LogHelper.logger.log(
                TAG, "saveAppIds: error=${it}"
            )
        }
    }

    override fun queryAppIds(): Array<Long>? {
        return try {
            // A null Bundle from the provider, for example when it found no ids, makes the result
            // null.
            context.contentResolver.call(
                TrackCommonProviderUris.URI,
                "queryAppIds", null, null
            )?.run {
                // A missing or unreadable "appIdsArray" gives null instead of throwing. A present
                // array is boxed into Array<Long>.
                runCatching {
                    getLongArray("appIdsArray")
                }.getOrNull()?.toTypedArray()
            }
        } catch (e: Throwable) {
            LogHelper.logger.log(
                TAG, "queryAppIds: error=${e}"
            )
            null
        }
    }

    override fun saveAppConfig(appConfig: AppConfig) {
        runCatching {
            context.contentResolver.call(
                TrackCommonProviderUris.URI,
                "saveAppConfig", null, Bundle().apply {
                    putString(
                        "appConfig",
                        AppConfig.toJson(appConfig).toString()
                    )
                }
            )
        }.onFailure {
            LogHelper.logger.log(
                TAG, "saveAppConfig: error=${it}"
            )
        }
    }

    override fun saveCustomHead(appConfig: AppConfig) {
        runCatching {
            context.contentResolver.call(
                TrackCommonProviderUris.URI,
                "saveCustomHead", null, Bundle().apply {
                    putString(
                        "appConfig",
                        AppConfig.toJson(appConfig).toString()
                    )
                }
            )
        }.onFailure {
            LogHelper.logger.log(
                TAG, "saveCustomHead: error=${it}"
            )
        }
    }

    override fun queryAppConfig(appId: Long): AppConfig? {
        return try {
            context.contentResolver.call(
                TrackCommonProviderUris.URI,
                "queryAppConfig", null, Bundle().apply {
                    // The provider reads the id back from this same "appId" key.
                    putLong("appId", appId)
                }
            )?.run {
                // This return leaves queryAppConfig itself, not just the run block, so a missing
                // "appConfig" string yields null.
                val json = getStringValue("appConfig") ?: return null
                AppConfig.fromJson(json)
            }
        } catch (e: Throwable) {
            LogHelper.logger.log(
                TAG, "queryAppConfig: error=${e}"
            )
            null
        }
    }

    private companion object {
        private const val TAG = "TrackCommonDaoRemoteProxy"
    }
}
