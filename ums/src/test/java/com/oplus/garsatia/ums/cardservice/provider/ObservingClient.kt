package com.oplus.garsatia.ums.cardservice.provider

import com.oplus.channel.client.ClientChannel
import com.oplus.channel.client.ClientProxy as ChannelClientProxy
import com.oplus.channel.client.IClient
import com.oplus.garsatia.ums.cardservice.valueobject.model.UIDataClientProto
import java.util.concurrent.LinkedBlockingQueue

/**
 * Plays a card's own UI provider on the card service's channel: each observe it gets is queued in the returned queue
 * and answered with the UI data [name]/[data] (its answer kept in [answers]).
 */
fun observingCardClient(
    cardService: String, component: String, name: String, data: String, answers: MutableMap<String, (ByteArray) -> Unit> = HashMap(),
): LinkedBlockingQueue<String> {
    val observed = LinkedBlockingQueue<String>()
    ClientChannel.initClientImpl(cardService, component, object : IClient {
        override fun request(requestData: ByteArray) {}
        override fun requestOnce(requestData: ByteArray, callback: (ByteArray) -> Unit) {}
        override fun observe(observeResStr: String, params: ByteArray?, callback: (ByteArray) -> Unit) {
            observed.add(observeResStr)
            answers[observeResStr] = callback
            callback(UIDataClientProto.newBuilder().setName(name).setData(data).build().toByteArray())
        }
        override fun replaceObserve(observeResStr: String, params: ByteArray?, callback: (ByteArray) -> Unit) {}
        override fun unObserve(observeResStr: String) {}
        override fun getRequestActionIdentify(params: ByteArray) = ChannelClientProxy.ActionIdentify("", "", "", "")
    })
    return observed
}
