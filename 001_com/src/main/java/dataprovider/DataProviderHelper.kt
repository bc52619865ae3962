/*
 * Calls a named method on the AI setting content provider and logs the reply. queryProvider sits
 * in the companion, so it needs no instance from getInstance. It gets the resolver from the
 * application context, acquires an unstable client and swallows every failure.
 */
package dataprovider

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.os.Bundle
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2

class DataProviderHelper {
    companion object {
        private const val TAG = "DataProviderHelper"
        private const val AISETTING_PROVIDER_AUTHORITY = "com.dorsaza.aisetting.provider.AISettingDataProvider"

        private var instance: DataProviderHelper? = null

        fun getInstance(): DataProviderHelper {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DataProviderHelper()
                    }
                }

            }
            return instance!!
        }

        private fun getContentResolver(): ContentResolver {
            return UmsEnv.applicationContext.contentResolver
        }

        @JvmStatic
        @Suppress("TooGenericExceptionCaught")
        fun queryProvider(method: String) {
            try {
                val contentProviderClient: ContentProviderClient? =
                        getContentResolver().acquireUnstableContentProviderClient(AISETTING_PROVIDER_AUTHORITY)
                // A null client, when nothing answers to the authority, turns the call into a
                // no-op.
                if (contentProviderClient != null) {
                    // use closes the client even if call throws. The returned Bundle is only
                    // logged and is never handed back to the caller.
                    contentProviderClient.use { client ->
                        val result: Bundle? = client.call(method, null, null)
                        LogUtils2.debug(
                                TAG,
                                "getConfigurationHashMapByProvider , result=$result"
                        )
                    }

                }
            } catch (e: Throwable) {

                // Any Throwable from acquiring or calling is logged without its details and is not
                // rethrown, so callers never see a failure.
                LogUtils2.error(
                        TAG,
                        "getConfigurationHashMapByProvider is failed",
                )
            }
        }
    }
}
