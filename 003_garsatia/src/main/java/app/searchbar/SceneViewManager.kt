package app.searchbar

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.oplus.groupcard.plugin.utils.GCPLog
import j4.n0_2
import java.util.concurrent.atomic.AtomicReference

class SceneViewManager {

    internal class SetSizeSceneAction(private val width: Int, private val height: Int) : Function1<SceneWrapper, Unit> {

        override fun invoke(sceneWrapper: SceneWrapper) {
            sceneWrapper.setSize(width, height)
        }
    }

    internal class SetEditModeSceneAction(private val isEditMode: Boolean) : Function1<SceneWrapper, Unit> {

        override fun invoke(sceneWrapper: SceneWrapper) {
            sceneWrapper.setEditMode(isEditMode)
        }
    }

    internal class SetMarginSceneAction(private val margin: Int) : Function1<SceneWrapper, Unit> {

        override fun invoke(sceneWrapper: SceneWrapper) {
            sceneWrapper.sceneView.setMargin(margin)
        }
    }

    /**
     * The toggle state is set before refreshView, so the refresh draws the new state.
     */
    internal class ToggleSceneAction(val toggled: Boolean) : Function1<SceneWrapper, Unit> {
        override fun invoke(sceneWrapper: SceneWrapper) {
            sceneWrapper.setToggled(toggled)
            sceneWrapper.refreshView()
        }
    }

    class BlurAttachListener(private val view: View, private val manager: SceneViewManager) : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(attachView: View) {
            // Blur is requested only once, on the first attach.
            view.removeOnAttachStateChangeListener(this)
            val result = manager.groupCardInfo.groupCardCallback.onRequestBlur(attachView, true, n0_2.h())
            GCPLog.logDebug(manager.tag, "request blur result: $result")
        }

        override fun onViewDetachedFromWindow(v: View) = Unit
    }

    /**
     * Writes true into the shared reference when any visited scene is a no-permission scene. It
     * never writes false, so the caller decides the starting value, and that value stays unless a
     * match is found.
     */
    internal class NoPermissionSceneAction(private val out: AtomicReference<Boolean?>) : Function1<SceneWrapper, Unit> {
        fun checkNoPermission(sceneWrapper: SceneWrapper) {
            if (sceneWrapper.sceneInfo.isNoPermissionScene) {
                out.set(true)
            }
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            checkNoPermission(sceneWrapper)
        }
    }

    internal class EnterReadySceneAction(private val manager: SceneViewManager) : Function1<SceneWrapper, Unit> {
        /**
         * Only wrappers that report ready are handed back to the manager; the rest are skipped
         * without any change.
         */
        fun applyIfReady(sceneWrapper: SceneWrapper) {
            if (sceneWrapper.isReady()) {
                manager.updateSceneWrapperState(sceneWrapper)
            }
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            applyIfReady(sceneWrapper)
        }
    }

    internal object ReleaseSceneAction : Function1<SceneWrapper, Unit> {
        fun releaseScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.release()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            releaseScene(sceneWrapper)
        }
    }

    internal object StartSceneAction : Function1<SceneWrapper, Unit> {
        fun startScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.start()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            startScene(sceneWrapper)
        }
    }

    internal object StopSceneAction : Function1<SceneWrapper, Unit> {
        fun stopScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.stop()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            stopScene(sceneWrapper)
        }
    }

    internal object PauseSceneAction : Function1<SceneWrapper, Unit> {
        fun pauseScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.pause()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            pauseScene(sceneWrapper)
        }
    }

    internal object ShowSceneAction : Function1<SceneWrapper, Unit> {
        fun showScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.show()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            showScene(sceneWrapper)
        }
    }

    internal object HideSceneAction : Function1<SceneWrapper, Unit> {
        fun hideScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.hide()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            hideScene(sceneWrapper)
        }
    }

    internal class RefreshSceneAction(private val isRefreshEnable: Boolean) : Function1<SceneWrapper, Unit> {
        fun refreshScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.setRefreshEnable(isRefreshEnable)
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            refreshScene(sceneWrapper)
        }
    }

    internal object ResetSceneAction : Function1<SceneWrapper, Unit> {
        fun resetScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.reset()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            resetScene(sceneWrapper)
        }
    }

    internal object ClearSceneAction : Function1<SceneWrapper, Unit> {
        fun clearScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.clear()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            clearScene(sceneWrapper)
        }
    }

    class IndexAscComparator : Comparator<SceneWrapper> {
        override fun compare(o1: SceneWrapper, o2: SceneWrapper): Int {
            // A lower index sorts first.
            return compareValues(o1.sceneInfo.index, o2.sceneInfo.index)
        }
    }

    class IndexDescComparator : Comparator<SceneWrapper> {
        override fun compare(o1: SceneWrapper, o2: SceneWrapper): Int {
            // The operands are swapped, so a higher index sorts first.
            return compareValues(o2.sceneInfo.index, o1.sceneInfo.index)
        }
    }

    // On equal index, the higher score comes first.
    class ScoreTieComparator(private val indexComparator: Comparator<SceneWrapper>) : Comparator<SceneWrapper> {
        override fun compare(o1: SceneWrapper, o2: SceneWrapper): Int {
            // The index order decides first; score only breaks ties, so the outcome depends on
            // whether the ascending or descending index comparator is passed in.
            val comparator = indexComparator.compare(o1, o2)
            return if (comparator != 0) {
                comparator
            } else compareValues(o2.sceneInfo.score, o1.sceneInfo.score)
        }
    }

    /**
     * Every message is handled on the given looper. Message codes that are not listed are ignored.
     */
    class SceneHandler(private val sceneViewManager: SceneViewManager, looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                7 -> {
                    GCPLog.logInfo(sceneViewManager.tag, "handleMessage, check reset scene view")
                    sceneViewManager.triggerReleasePending()
                }

                9 -> {
                    // Refresh is allowed when the view is not sliding and the launcher allows
                    // refresh; otherwise it falls back to isShowNoPermission, so a no-permission
                    // scene can still refresh while sliding.
                    val isAllowRefresh = if (!sceneViewManager.isSliding() && sceneViewManager.isLauncherRefreshEnabled()) true else sceneViewManager.isShowNoPermission
                    GCPLog.logInfo(sceneViewManager.tag, "handleMessage, set refresh enable: $isAllowRefresh")
                    sceneViewManager.setInternalRefreshStatic(isAllowRefresh)
                }

                // No first frame in time: report loading as finished anyway.
                11 -> {
                    // Locking before the callback makes a first-frame message (12) that is handled
                    // afterwards a no-op.
                    sceneViewManager.refreshLocked = true
                    sceneViewManager.groupCardInfo.groupCardCallback.onLoadFinished(true)
                    GCPLog.logInfo(sceneViewManager.tag, "onFirstFrame timeout, send to load finished")
                }

                12 -> {
                    // refreshLocked is set once message 11 has reported loading as finished, so a
                    // late first frame must not report it a second time.
                    if (sceneViewManager.refreshLocked) {
                        GCPLog.logInfo(sceneViewManager.tag, "has already send to load finished because of timeout or noSupport")
                    } else {
                        // Message 12 must carry a String tag in obj; the tag decides whether the
                        // load counts as finished.
                        val tag = msg.obj as String
                        if (sceneViewManager.checkLoadFinishedStatic(tag)) {
                            // The first frame arrived in time, so the pending timeout (message 11)
                            // is dropped to keep onLoadFinished from firing twice.
                            sceneViewManager.mainHandler.removeMessages(11)
                            sceneViewManager.groupCardInfo.groupCardCallback.onLoadFinished(true)
                            GCPLog.logInfo(sceneViewManager.tag, "onFirstFrame, send to load finished")
                        }
                    }
                }

                // Scenes are not cleared while the stack edit view is open.
                13 -> {
                    // A null groupCardView counts as "edit view closed", so the clear still runs.
                    if (sceneViewManager.groupCardView == null || !sceneViewManager.groupCardView!!.isStackEditViewOpen) {
                        // Message 13 must carry the scene key as a String in obj.
                        val sceneKey = msg.obj as String
                        // A key may already have moved to the pending-removal map, so that map is
                        // searched when the live map has no entry; when neither has the key,
                        // nothing is cleared.
                        val sceneWrapper = sceneViewManager.sceneWrapperMap[sceneKey] ?: sceneViewManager.sceneWrapperToRemoveMap[sceneKey]
                        GCPLog.logInfo(sceneViewManager.tag, "checkClear sceneKey:$sceneKey, sceneWrapper:$sceneWrapper")
                        sceneWrapper?.sceneView?.clearView(false)
                    }
                }

                3 -> {
                    GCPLog.logInfo(sceneViewManager.tag, "handleMessage, bind scene wrapper")
                    // The sender must put a Function0<Unit> in obj; any other type fails the cast
                    // and throws on the handler thread.
                    val function = msg.obj as Function0<Unit>
                    function.invoke()
                }
            }
        }
    }
}
