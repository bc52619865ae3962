package garsatia.app

import android.os.Bundle

/**
 * Bundle may be null, so implementations must handle a missing payload.
 */
interface GarsatiaNotifyCallback {

    /**
     * 通知回调
     *
     * @param bundle 回调信息
     */
    fun callback(bundle: Bundle?)
}
