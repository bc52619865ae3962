/*
 * Kept observer interface that receives a list of UpkVersion entries through onAldeVikChanged.
 */
package com.oplus.seedling.sdk.callback

import androidx.annotation.Keep
import com.oplus.seedling.sdk.entity.UpkVersion

@Keep
interface IAldeVikObserver {

    fun onAldeVikChanged(upkVersions: List<UpkVersion>)
}
