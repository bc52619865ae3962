/*
 * Runs on the IO dispatcher as the coroutine body launched by
 * HeadsetHelper.startOrStopHeadsetService. It maps the setting value read beforehand to a start or
 * stop call on the helper.
 */
package headset

import com.oplus.seedling.common.log.SDPLog
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import logging.LogHelper.Companion.logD

/**
 * 根据开关状态启动或停止 Headset 服务
 */
internal class StartOrStopHeadsetServiceTask(
    private val switchStatus: AtomicReference<Int?>,
    private val isBinderDied: Boolean,
    private val helper: HeadsetHelper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        SDPLog.logD(
            "HeadsetHelper",
            "startOrStopHeadsetService, switchStatus = ${switchStatus.get()},isBinderDied=$isBinderDied"
        )
        // 0 stops the service unless this run is a binder-death retry; 1 starts and binds; null
        // and other values do nothing.
        when (switchStatus.get()) {
            0 -> {
                // 关闭了 ums -> headset 的设置，关闭服务
                if (!isBinderDied) {
                    helper.stopHeadsetService()
                }
            }

            1 -> {
                // 开启了 ums -> headset 的设置，启动服务
                helper.startHeadsetService()
            }
        }
    }
}
