/*
 * Seedling card for the standard engine, built on BaseSeedling. load first reports blur support to
 * ULESdk, then delegates to the base load. The other overrides report ENGINE_TYPE_STANDARD and
 * pass screenshot, refreshable and status-listener requests on to mainViewHolder.
 */
package seedling

import garsatia.app.bean.Entrance as SeedlingEntrance
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingCardEngineType
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import app.ule.bridge.ULESdk

/**
 * 标准类型的卡片
 */
class StandardSeedling(
    context: Context, entrance: SeedlingEntrance, seedlingIntent: SeedlingIntent, seedlingCallback: SeedlingCallback,
    cardUniqueKey: String
) : BaseSeedling(
    context, entrance, seedlingIntent, seedlingCallback, cardUniqueKey
), ISeedling, SeedlingAdapter {

    override val engineType: EngineType = EngineType.STANDARD

    /**
     * ======== 模糊接口支持情况 Start ===============================================================
     */
    private fun notifyBlurSupport() {
        // sdkVersionCode comes from BaseSeedling. When it is below
        // MIN_EXECUTE_BLUR_SUPPORT_VERSION, only an error is logged and ULESdk is not called.
        if (this.sdkVersionCode >= MIN_EXECUTE_BLUR_SUPPORT_VERSION) {
            // Any exception from the handler lookup or ULESdk.updateState is logged as a warning
            // and does not reach load.
            runCatching {
                // The handler object is not passed on; its presence alone triggers
                // updateState(true, true, null).
                seedlingIntent.cardBlurHandler?.let {
                    ULESdk.updateState(true, true, null)
                } ?: run {
                    SDPLog.d(
                        "BaseSeedling",
                        "$cardUK,notifyULEIsSupportBlur cardBlurHandler is null"
                    )
                }
            }.onFailure {
                SDPLog.w("BaseSeedling", "$cardUK,notifyULEIsSupportBlur error:${it.message}")
            }
        } else {
            SDPLog.e("BaseSeedling", "$cardUK,entranceSdkVersion is below to use cardBlurHandler")
        }
    }
    /**
     * ======== 模糊接口支持情况 End =================================================================
     */

    @Throws(PackageManager.NameNotFoundException::class)
    override fun load(upk: UpkEntity, callback: SeedlingCallback, timerTrace: UTraceContext?) {
        // Blur support is reported before super.load, so it has already been sent even if
        // super.load throws NameNotFoundException.
        notifyBlurSupport()
        super.load(upk, callback, timerTrace)
    }

    override fun getCardEngineType(): SeedlingCardEngineType {
        val viewType = SeedlingCardEngineType.ENGINE_TYPE_STANDARD
        SDPLog.d(TAG, "$cardUK,getSeedlingCardType,return $viewType")
        return viewType
    }

    override fun getViewScreenshot(): Bitmap? {
        // May be null, and is returned as is.
        val bitmap = mainViewHolder.getScreenshot()
        SDPLog.d(TAG, "$cardUK,getViewScreenshot,bitmap:${bitmap}")
        return bitmap
    }

    override fun setAllowCardRefreshable(allow: Boolean) {
        SDPLog.d(TAG, "$cardUK,setAllowCardRefreshable,refreshable = $allow")
        mainViewHolder.setRefreshable(allow)
    }

    override fun setViewStatusListener(view: View, listener: IViewStatusListener?) {
        SDPLog.d(
            TAG,
            "$cardUK,setViewStatusListener,view:${view}, engineView.standard${mainViewHolder.standard},listener:${listener}"
        )
        // A null listener changes nothing, and nothing is set when mainViewHolder.standard is
        // null.
        if (listener != null) {
            mainViewHolder.standard?.setStatusChangeListener { event, params ->
                SDPLog.gradation(
                    TAG,
                    "$cardUK,onStatusChanged event:${event},params:${params} listener:${listener}"
                )
                // Each event and its params are passed to the caller's listener unchanged.
                listener.onStatusChanged(event, params)
            }
        }
    }

    companion object {
        private const val TAG = "StandardSeedling"
        private const val MIN_EXECUTE_BLUR_SUPPORT_VERSION = 1002024
    }
}
