package app.gallavel

import android.view.View

/**
 * What a seedling card's engine tells its host about the card it draws: its load result and first
 * frame, the images it asks for, its clicks (deep links and provider messages) and its blur requests.
 */
interface GallaVelClient {
    val viewTag: String

    fun onSendDeepLinkEvent(info: DeeplinkInfo?, view: View?)

    fun onRequestImageData(src: String?, callback: ImageDataCallback?)

    fun onLoadPageFailed(reason: String?, errorCode: Int, ctx: String?)

    fun sendDeepLinkEvents(deeplinkInfoList: List<DeeplinkInfo?>?, view: View?)

    fun onSendMessageEvent(messageInfo: MessageEventInfo?)

    fun onReadyToDrawFirstFrame(ctx: String?)

    fun onFirstFrame(ctx: String?, view: View?)

    fun onRequestBlur(view: View, whetherBlur: Boolean, extras: Map<String, Any>?): Boolean
}
