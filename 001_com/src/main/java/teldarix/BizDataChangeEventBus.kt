package teldarix

import com.garsatia.teltavel.foundation.model.BriefBizType
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import app.log.AppLogger

/**
 * 业务数据变更事件总线
 *
 * 使用 SharedFlow 实现数据变更通知的分发
 * 提供简洁的 emit 方法用于事件发射
 * 提供 eventStream 用于事件订阅
 */
object BizDataChangeEventBus {
    private const val TAG = "BizDataChangeEventBus"

    /**
     * 事件流
     *
     * 配置：
     * - replay = 0：不缓存历史事件，新订阅者只能接收到订阅后的事件
     * - extraBufferCapacity = 10：配置缓冲容量，当订阅者来不及处理时可以临时缓存
     * - onBufferOverflow = DROP_OLDEST：当缓冲区满时，丢弃最老的事件
     */
    private val events = MutableSharedFlow<BizDataChangeEvent>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /** 事件流只读接口，供订阅者使用 */
    val eventStream = events.asSharedFlow()

    /** 事件发射计数，用于监控和调试 */
    private var emitCount = 0L
    /** 成功发射计数 */
    private var successCount = 0L
    /** 被丢弃的事件计数 */
    private var droppedCount = 0L

    /**
     * 发射业务数据变更事件
     *
     * 使用 tryEmit 发射，不会挂起
     *
     * @param bizType 业务类型
     * @param trigger 触发源
     * @param extras 额外的变更信息
     * @return true if the event was emitted, false otherwise
     */
    fun emit(bizType: BriefBizType, trigger: String, extras: Map<String, Any>? = null): Boolean {
        val event = BizDataChangeEvent(bizType = bizType, trigger = trigger, extras = extras)
        // The counters are plain vars with no synchronization, so concurrent emit calls can lose
        // increments.
        emitCount++
        AppLogger.jsonLogI(TAG, "emit event[$emitCount]: $event")

        // With DROP_OLDEST, tryEmit does not fail when the buffer is full; the oldest buffered
        // event is discarded instead, so the else branch is not reached for overflow.
        val success = events.tryEmit(event)
        if (success) {
            successCount++
            AppLogger.jsonLog(TAG, "Event emitted successfully, total_success=$successCount")
        } else {
            droppedCount++
            AppLogger.jsonLogE(
                TAG, "Failed to emit event (buffer full), " +
                        "dropped_count=$droppedCount, success_rate=${if (emitCount != 0L) (successCount.toDouble() / emitCount * 100).toInt() else 100}%"
            )
        }
        return success
    }
}
