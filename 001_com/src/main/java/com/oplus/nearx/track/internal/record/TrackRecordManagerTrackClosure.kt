/*
 * Adapts the four-argument upload result callback to the five-argument callback by prepending the
 * filtered bean.
 */
package com.oplus.nearx.track.internal.record

/**
 * Description: 将过滤后的事件连同上报结果交给回调
 */
internal class TrackRecordManagerTrackClosure(
    private val filterResult: TrackBean,
    private val callBack: (TrackBean?, Int, Boolean, Boolean, Int) -> Unit
) : (Int, Boolean, Boolean, Int) -> Unit {
    override fun invoke(code: Int, appOsaSwitch: Boolean, netAvailable: Boolean, trackChannel: Int) {
        // The forwarded order swaps appOsaSwitch and netAvailable relative to invoke's own
        // parameters.
        callBack.invoke(filterResult, code, netAvailable, appOsaSwitch, trackChannel)
    }
}
