/*
 * Tracks whether a foldable device is in folding mode 1 by reading a global setting and keeping it
 * current through a content observer. The first isFoldable call, guarded by an atomic flag, stores
 * the application context and decides whether this is a fold display. Only then does it read the
 * setting and register the observer, and later calls return the cached state. updateFoldState is
 * the only writer of foldState and runs both from that first call and from the observer.
 */
package com.oplus.ums.card.common

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import com.oplus.ums.card.common.log.CardLogger
import java.util.concurrent.atomic.AtomicBoolean

object FoldScreenJudge {
    private const val TAG = "FoldScreenJudge"
    private const val FOLDING_MODE = "oplus_system_folding_mode"

    /**
     * Set once inside the first isFoldable call, and left false on flip devices or when the
     * feature lookup fails.
     */
    private var isFoldDisplay = false

    @Volatile
    private var foldState = 0

    private lateinit var appContext: Context

    /**
     * Each change to the watched setting rereads it through updateFoldState, so foldState follows
     * the device without polling.
     */
    private val foldObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            updateFoldState()
            CardLogger.logDebug(TAG, "onChange foldState = $foldState")
        }
    }

    private val foldInitFlag = AtomicBoolean(false)

    val isDragonFlyDisplay: Boolean
        get() = runCatching {
            SystemFeatureUtil.hasFeature("oplus.software.fold_remap_display_disabled")
        }.onFailure {
            CardLogger.logWarn(TAG, "getDragonFlyDisplay error ${it.message}")
        }.getOrDefault(false)

    @JvmStatic
    fun isFoldable(context: Context): Boolean {
        if (foldInitFlag.compareAndSet(false, true)) {
            appContext = context.applicationContext
            isFoldDisplay = if (isDragonFlyDisplay) {
                false
            } else {
                runCatching {
                    SystemFeatureUtil.hasFeature("oplus.hardware.type.fold")
                }.onFailure {
                    CardLogger.logWarn(TAG, "getFoldDisplay error ${it.message}")
                }.getOrDefault(false)
            }
            if (isFoldDisplay) {
                updateFoldState()
                val uri = Settings.Global.getUriFor(FOLDING_MODE)
                context.contentResolver.registerContentObserver(uri, false, foldObserver)
            }
        }
        // Folding mode 1 is reported as the fold state
        return foldState == 1
    }

    /** A flip device: its fold remaps no display. */
    fun isFlipDevice(): Boolean = isDragonFlyDisplay

    /** Whether a foldable is open (folding mode 1). */
    fun isUnfolded(context: Context): Boolean = isFoldable(context)

    @Synchronized
    fun updateFoldState() {
        // A non-fold display always reports 0, which keeps isFoldable false, and the setting
        // itself defaults to 0 when it is absent.
        foldState = if (isFoldDisplay) {
            Settings.Global.getInt(appContext.contentResolver, FOLDING_MODE, 0)
        } else {
            0
        }
    }
}
