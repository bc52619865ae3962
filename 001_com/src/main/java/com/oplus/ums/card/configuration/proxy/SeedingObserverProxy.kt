/*
 * Turns changes at a content URI into a stream of true values that other code reads through
 * getEnabledStream. The URI is chosen once by an OS-version feature check. The observer, which
 * also covers descendant URIs, is registered in the constructor; a registration failure is only
 * logged, leaving a stream that never emits.
 */
package com.oplus.ums.card.configuration.proxy

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.EnabledStreamProvider
import com.oplus.ums.card.middle.env.EnvConfigManager
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SeedingObserverProxy : KoinComponent, EnabledStreamProvider {
    private val context: Lazy<Context> = inject()

    /**
     * Evaluated on first use inside init, so the feature check is read once per instance.
     */
    private val uri = lazy {
        if (FeatureOption.isOsVersion16Q3) {
            Uri.parse(URI_CONTENT_KEY_ANYCARD)
        } else {
            Uri.parse(URI_CONTENT_KEY_CARD)
        }
    }
    /**
     * A PublishSubject replays nothing, so subscribers see only the changes that arrive after they
     * subscribe.
     */
    private val changeSubject = PublishSubject.create<Boolean>()

    init {
        runCatching {
            context.value.contentResolver?.registerContentObserver(
                uri.value,
                true,
                object : ContentObserver(null) {
                    override fun onChange(selfChange: Boolean) {
                        CardLogger.debug(TAG, "seeding card onChange")
                        // A change is dropped while isFeatureFlagK is set; otherwise it is emitted
                        // only when the OS-version check or the stored user-protocol agreement
                        // passes.
                        if (FeatureOption.isFeatureFlagK) {
                            CardLogger.warn(TAG, "seedling card disabled, return")
                            return
                        }
                        if (VersionUtils2.isOplusOs30OrLater() || EnvConfigManager.userProtocolAgreed) {
                            CardLogger.debug(TAG, "onLocalCardConfigChange")
                            changeSubject.onNext(true)
                        } else {
                            CardLogger.warn(TAG, "Host user agreement check not pass.")
                        }
                    }
                }
            )
        }.exceptionOrNull()?.run {
            CardLogger.debug(TAG, "registerContentObserver failed: $message")
        }
    }

    override fun getEnabledStream(): PublishSubject<Boolean> {
        return changeSubject
    }

    companion object {
        private val TAG = "SeedingObserverProxy"

        const val URI_CONTENT_KEY_CARD: String = "content://oplushealth_seedling/card"
        const val URI_CONTENT_KEY_ANYCARD: String = "content://oplushealth_seedling/anycard"
    }
}
