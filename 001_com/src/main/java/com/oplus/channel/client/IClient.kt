package com.oplus.channel.client

/**
 * A client of a channel server: it answers the server's requests and observations; callbacks hand
 * data back to the server.
 */
interface IClient {
    fun request(requestData: ByteArray)

    fun requestOnce(requestData: ByteArray, callback: (ByteArray) -> Unit)

    fun observe(observeResStr: String, params: ByteArray?, callback: (ByteArray) -> Unit)

    fun replaceObserve(observeResStr: String, params: ByteArray?, callback: (ByteArray) -> Unit)

    fun unObserve(observeResStr: String)

    /** the observations a pull handed over, with their parameters */
    fun observes(map: HashMap<String, ByteArray?>) {}

    /** the observations that are active after a pull */
    fun observes(list: MutableList<String>) {}

    /** what a request asks for, for the logs */
    fun getRequestActionIdentify(params: ByteArray): ClientProxy.ActionIdentify
}
