/*
 * Used by AcClientWrapperTest through its Config shadows list, so code that resolves content
 * providers with the API 33 flags object finds providers added to Robolectric's package manager.
 */
package com.calnotec

import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/** Robolectric answers resolveContentProvider only with int flags; the ComponentInfoFlags form asks the same. */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class ProviderFlagsShadow : ShadowApplicationPackageManager() {
    /**
     * flags.value is a Long, and toInt keeps its low 32 bits, so any flag bits above them are
     * dropped.
     */
    @Implementation(minSdk = 33)
    fun resolveContentProvider(name: String, flags: PackageManager.ComponentInfoFlags): ProviderInfo? =
        resolveContentProvider(name, flags.value.toInt())
}
