/*
 * Holds two process-wide flags, scene support and multi-instance support, and passes their changes
 * to registered listeners. init clears the listener lists. Until the scene check has been cached,
 * init also queries GroupCardTools and registers one system observer per feature. Those observers
 * update the flags and notify listeners only on real changes. checkSceneSupport computes the scene
 * flag once, guarded by initialized, and returns the cache afterwards; the listener lists are
 * CopyOnWriteArrayList, so notifying walks a snapshot while listeners are added or removed.
 */
package garsatia.appplugin.groupcard.scene

import android.content.Context
import androidx.annotation.Keep
import com.oplus.groupcard.plugin.utils.GCPLog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import garsatia.app.groupcard.scene.PantaSceneSupportObserver
import garsatia.app.groupcard.scene.SceneMultiInstanceSupportObserver
import garsatia.app.groupcard.utils.GroupCardTools
import app.groupcard.broadcast.FeatureSwitch

/**
 * 场景支持帮助类
 */
internal object SceneSupportHelper {

    private const val TAG = "SceneSupportHelper"

    /**
     * 是否支持多场景
     */
    @Volatile
    private var sceneSupported = true

    /**
     * Stored as Any and cast when registered. Non-null means the observer is already registered,
     * so it is created and registered at most once.
     */
    private var sceneSupportObserver: Any? = null

    /**
     * 是否支持多实例
     */
    @Volatile
    private var multiInstanceSupported = false

    /**
     * Same once-only rule for the multi-instance observer.
     */
    private var multiInstanceObserver: Any? = null

    /**
     * 判断是否初始化
     */
    private var initialized = AtomicBoolean(false)

    /**
     * 监听器列表
     */
    private var sceneSupportListeners = CopyOnWriteArrayList<SceneVisibilityListener>()
    private var multiInstanceListeners = CopyOnWriteArrayList<StackStateListener>()
    private var entranceType = -1

    /**
     * 初始化多实例支持标识
     */
    private fun initMultiInstanceObserver(context: Context, entranceType: Int) {
        // 初始化多实例能力
        if (FeatureSwitch.isMultiInstanceFeatureEnabled()) {
            // Queried on each call, unlike the cached scene flag; with the switch off the flag is
            // forced to false.
            multiInstanceSupported =
                GroupCardTools.isSupportMultiInstance(context, entranceType)

            // 注册多实例切换回调
            if (multiInstanceObserver == null) {
                multiInstanceObserver = GroupCardMultiInstanceSupportObserver()
                GroupCardTools.registerMultiInstanceSupportObserver(
                    entranceType, context,
                    multiInstanceObserver as SceneMultiInstanceSupportObserver
                )
            }
        } else {
            multiInstanceSupported = false
        }
        notifyMultiInstanceListeners()
        GCPLog.i(
            TAG,
            "iniSupportMultiInstanceObserver isSupportMultiInstance=$multiInstanceSupported entranceType=$entranceType"
        )
    }

    /**
     * 初始化支持场景化标识
     */
    private fun initSceneObserver(context: Context, entranceType: Int) {
        // 初始化场景化能力
        if (FeatureSwitch.isSceneFeatureEnabled()) {
            // Goes through checkSceneSupport, which on the first valid call also sets initialized,
            // so init stops running these initializers.
            sceneSupported = checkSceneSupport(context, entranceType)

            // 注册场景化切换回调
            if (sceneSupportObserver == null) {
                sceneSupportObserver = GroupCardSceneSupportObserver()
                GroupCardTools.registerSceneSupportObserver(
                    entranceType, context,
                    sceneSupportObserver as PantaSceneSupportObserver
                )
            }
        } else {
            sceneSupported = false
        }

        // 回调通知
        notifySceneListeners()
        GCPLog.i(
            TAG,
            "iniSupportSceneObserver isSupportMultiScene=${sceneSupported} entranceType=$entranceType"
        )
    }

    /**
     * 通知多实例支持变化
     */
    private fun notifyMultiInstanceListeners() {
        // Every listener gets the same cached flag; SceneDecisionManager ignores the value and
        // re-reads both flags.
        multiInstanceListeners.forEach {
            it.onStackChanged(multiInstanceSupported)
        }
    }

    /**
     * 通知场景化支持变化
     */
    private fun notifySceneListeners() {
        sceneSupportListeners.forEach {
            it.onVisibilityChanged(sceneSupported)
        }
    }

    /**
     * 添加场景化支持监听器
     */
    fun addSceneSupportListener(listener: SceneVisibilityListener, notify: Boolean = true) {
        // The contains check keeps a listener from being added twice, so it hears each change
        // once.
        if (!sceneSupportListeners.contains(listener)) {
            sceneSupportListeners.add(listener)
        }

        // With notify true the listener gets the current flag at once; SceneDecisionManager passes
        // false and does its own registration.
        if (notify) {
            listener.onVisibilityChanged(sceneSupported)
        }
        GCPLog.d(
            TAG,
            "addSceneSupportListener sceneSupportListenerList size=${sceneSupportListeners.size}"
        )
    }

    /**
     * 添加多实例支持监听器
     */
    fun addMultiInstanceSupportListener(listener: StackStateListener, notify: Boolean) {
        // Same duplicate check and immediate notify for multi-instance listeners; here notify has
        // no default and must be given.
        if (!multiInstanceListeners.contains(listener)) {
            multiInstanceListeners.add(listener)
        }

        if (notify) {
            listener.onStackChanged(multiInstanceSupported)
        }
        GCPLog.d(
            TAG,
            "addSupportMultiInstanceListener sceneMultiInstanceListenerList size=${multiInstanceListeners.size}"
        )
    }

    /**
     * 移除场景变化的监听器
     */
    fun removeSceneSupportListener(listener: SceneVisibilityListener) {
        // Removing a listener that is not in the list does nothing.
        sceneSupportListeners.remove(listener)
    }

    /**
     * 移除多实例变化的监听器
     */
    fun removeMultiInstanceSupportListener(listener: StackStateListener) {
        multiInstanceListeners.remove(listener)
    }

    /**
     * The lists are cleared on each call, so listeners must be added again after init. The
     * initializers run only while initialized is false. Init with entranceType -1 makes
     * checkSceneSupport return true without setting initialized, so a later init with a valid type
     * runs them again. The null checks keep the observers from being registered twice.
     */
    fun init(context: Context, entranceType: Int) {
        this.entranceType = entranceType

        // 清空所有的监听器
        this.sceneSupportListeners.clear()
        this.multiInstanceListeners.clear()

        // 未初始化时注册支持状态回调
        if (!initialized.get()) {
            // 初始化场景化支持
            initSceneObserver(context, entranceType)
            // 初始化多实例支持
            initMultiInstanceObserver(context, entranceType)
        }

        GCPLog.i(
            TAG,
            "init isSupportMultiScene=${sceneSupported} isSupportMultiInstance=$multiInstanceSupported entranceType=$entranceType"
        )
    }

    /**
     * 返回缓存的多实例支持标识
     */
    fun hasMultiInstanceSupport(): Boolean {
        // Plain read of the volatile flag; it is false before any init.
        return multiInstanceSupported
    }

    /**
     * 判断当前是否支持场景化，默认true
     * @param context 上下文
     * @param entranceType 入口类型
     * @return true表示支持场景化，false表示不支持场景化
     */
    fun checkSceneSupport(context: Context?, entranceType: Int): Boolean {
        // entranceType -1 returns true and leaves initialized untouched. The compareAndSet lets
        // exactly one caller query GroupCardTools; later callers get the cached flag whatever
        // entranceType they pass, and the observers may update it. Any exception is logged and
        // yields false.
        return runCatching {
            if (entranceType == -1) {
                GCPLog.w(
                    TAG,
                    "entranceType is invalid,return default value true"
                )
                // 入口类型无效，默认支持
                return@runCatching true
            }
            if (initialized.compareAndSet(false, true)) { // 首次检查
                if (FeatureSwitch.isSceneFeatureEnabled()) {
                    // 查询是否支持场景化
                    sceneSupported = GroupCardTools.isSupportSceneAbility(
                        context,
                        entranceType
                    )

                    GCPLog.i(
                        TAG,
                        "isSupportMultiScene=${sceneSupported} entranceType=$entranceType"
                    )
                } else {
                    sceneSupported = false
                }
            } else {
                GCPLog.i(
                    TAG,
                    "cache isSupportMultiScene=${sceneSupported} entranceType=$entranceType"
                )
            }
            sceneSupported
        }.onFailure {
            // 捕获异常，兜底处理
            GCPLog.e(TAG, "isSupportMultiScene error=$it")
        }.getOrElse {
            // 出错时返回false
            false
        }
    }

    @Keep
    private class GroupCardSceneSupportObserver : PantaSceneSupportObserver {
        /**
         * Equal values return early, so listeners hear only real flips; e.g. a cached true
         * followed by onChanged(true) does nothing.
         */
        override fun onChanged(changed: Boolean) {
            GCPLog.i(
                TAG,
                "supportSceneObserver changed.old=${sceneSupported},new=$changed"
            )
            // 如果值不变，返回
            if (changed == sceneSupported) return
            sceneSupported = changed
            // 通知场景化监听
            notifySceneListeners()
        }
    }

    @Keep
    private class GroupCardMultiInstanceSupportObserver : SceneMultiInstanceSupportObserver {
        /**
         * Same early return for the multi-instance flag. A real change notifies the
         * StackStateListeners, and in SceneDecisionManager that re-registers callbacks.
         */
        override fun onChanged(changed: Boolean) {
            GCPLog.i(
                TAG,
                "supportMultiInstanceObserver changed.old=${multiInstanceSupported},new=$changed"
            )
            if (changed == multiInstanceSupported) return
            multiInstanceSupported = changed
            // 通知多实例变化
            notifyMultiInstanceListeners()
        }
    }
}
