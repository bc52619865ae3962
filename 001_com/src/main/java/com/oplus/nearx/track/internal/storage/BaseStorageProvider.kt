package com.oplus.nearx.track.internal.storage

import android.content.ContentProvider
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

abstract class BaseStorageProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        context?.let {
            // Only supply a context when the SDK has not been initialized yet
            if (!GlobalConfigHelper.hasInit) {
                // Prefers the application context so the stored reference does not keep a
                // provider-scoped context alive; falls back to the given context when that is
                // null.
                GlobalConfigHelper.context = if (it.applicationContext != null) it.applicationContext else it
            }
        }
        // Always reports success, even when no context was available.
        return true
    }
}
