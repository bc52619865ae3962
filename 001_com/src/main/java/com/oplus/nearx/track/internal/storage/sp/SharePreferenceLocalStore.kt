package com.oplus.nearx.track.internal.storage.sp

import android.content.Context

/**
 * Settings kept in this process's own preference file.
 */
class SharePreferenceLocalStore(context: Context, name: String) :
    SharePreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE))

/**
 * Settings kept in the main process's preference file, reached through
 * MultiProcessSharedPreferencesProvider.
 */
class SharePreferenceProviderStore(context: Context, name: String) :
    SharePreferenceStore(MultiProcessSharedPreferences(context, name))
