/*
 * Reads a serializable map out of a Bundle, on Android 13 and later through BundleUtils and
 * earlier under the "extra_map" key. A thrown error is logged and gives null, as does a value that
 * is not a map.
 */
package com.oplus.ums.card.common

import android.os.Build
import android.os.Bundle
import com.oplus.ums.card.common.log.CardLogger

object BundleExt {
    fun Bundle.getSerializableMap(): Map<*, *>? {
        return runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BundleUtils.getSerializableMap(this)
            } else {
                this.getSerializable("extra_map")
            }
        }
            .onFailure {
                CardLogger.logError("BundleExt", "getSerialize error: $it")
            }
            .getOrNull() as? Map<*, *>
    }

}
