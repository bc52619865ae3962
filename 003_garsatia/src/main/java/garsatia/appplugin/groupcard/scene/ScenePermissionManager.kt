/*
 * Shares one permission subscription among several group card instances, tracked by their hash
 * codes in a set. The first register stores the listener and subscribes to
 * GroupCardPermissionManager. The unregister that empties the set clears the listener and
 * unsubscribes. Permission changes post a refresh after 50 ms, while the lambda given at
 * subscription posts one with no delay. Either way, the listener's onSceneReady runs from the
 * posted task.
 */
package garsatia.appplugin.groupcard.scene

import android.content.Context
import app.groupcard.broadcast.ThreadDispatcher
import logging.LogHelper
import app.groupcard.permission.StatusType
import app.groupcard.permission.GroupCardPermissionManager
import app.groupcard.permission.StatusCallback
import com.oplus.groupcard.plugin.utils.GCPLog
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 场景权限监听管理器
 *
 * 负责权限状态监听，通知场景刷新
 * 支持多GroupCard实例的引用计数管理
 */
class ScenePermissionManager : StatusCallback {
    private val permissionHelper by lazy { GroupCardPermissionManager.getInstance() }
    private var callback: SceneReadyListener? = null
    /**
     * Because this is a set, registering the same hash code twice counts once, and a single
     * unregister removes it.
     */
    @Volatile private var groupCardHashCodeSet = CopyOnWriteArraySet<Int>()

    override fun onPermissionChanged(permissionStatus: StatusType, onChanged: Boolean) {
        LogHelper.info(
            GCPLog,
            "ScenePermissionManager",
            "onPermissionChanged,permissionStatus=${permissionStatus},onChanged=${onChanged}"
        )
        postRefresh()
    }

    /**
     * 注册监听
     * @param context 上下文
     * @param listener 刷新回调
     * @param groupCardHashCode GroupCard实例的hashCode，用于唯一标识
     */
    fun register(context: Context, listener: SceneReadyListener?, groupCardHashCode: Int) {
        if (groupCardHashCodeSet.size == 0) {
            // Only the listener passed while the set is empty is kept. Listeners from later
            // instances are ignored.
            callback = listener
            permissionHelper.register(context, this) { postRefresh(0L) }
        }
        groupCardHashCodeSet.add(groupCardHashCode)
        LogHelper.debug(
            GCPLog,
            "ScenePermissionManager",
            "register,groupCardHashCodeSet.size=${groupCardHashCodeSet.size}"
        )
    }

    /**
     * 反注册监听
     * @param context 上下文
     * @param groupCardHashCode GroupCard实例的hashCode
     */
    fun unregister(context: Context, groupCardHashCode: Int) {
        groupCardHashCodeSet.remove(groupCardHashCode)
        // Also true when the removed code was never present in an already empty set, in which case
        // unregister reaches the permission manager again.
        if (groupCardHashCodeSet.size == 0) {
            callback = null
            permissionHelper.unregister(context, this)
        }
    }

    private fun dispatchRefresh() {
        // Reads callback when the task runs, so a refresh posted before the last unregister does
        // nothing.
        callback?.onSceneReady()
    }

    private val refreshTask = Runnable { dispatchRefresh() }

    private fun postRefresh(delayMillis: Long = 50L) {
        ThreadDispatcher.postSceneDelayed(refreshTask, delayMillis)
    }
}
