package card.manager

/**
 * 构造监听者标识,用于识别不同的观察者
 */
internal fun makeObserverKey(callbackId: String, callback: Any) = "$callbackId&$callback"
