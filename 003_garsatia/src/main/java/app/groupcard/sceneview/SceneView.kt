/*
 * Hosts card views in a frame, measuring and laying them out from a cached scene size and passing
 * animation, blur and screenshot requests to each GroupChildCardView child. Children arrive
 * through addChildView and leave through removeChildView. Those same calls register or unregister
 * animatable children with the shared GroupCardAnimatorSet, which playAnimation drives.
 * updateAnimationState stores the latest action, so a child added later gets the same state
 * replayed. When screenshot drawing is enabled and the canvas is a picture canvas, dispatchDraw
 * can paint a cached bitmap instead of the children, depending on a callback the owner sets.
 */
package app.groupcard.sceneview

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.cardanim.AnimatableView2
import app.cardanim.GroupCardAnimatorSet
import app.groupcard.layout.GroupCardLayoutAnimator
import app.groupcard.layout.LayoutHelper
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.appplugin.groupcard.ChildViewCallback
import garsatia.appplugin.groupcard.GroupCardView
import garsatia.appplugin.groupcard.childcard.GroupChildCardView
import screenshot.ScreenshotCache

class SceneView(context: Context) : FrameLayout(context), ChildViewCallback {
    /**
     * Size from the last measure pass, or the shared LayoutHelper values when the spec gave zero;
     * onLayout reuses it rather than the bounds it receives.
     */
    private var lastWidth = 0
    private var lastHeight = 0
    /**
     * Spacing handed to LayoutHelper for both measuring and layout; zero until setMargin is
     * called.
     */
    private var margin = 0
    /**
     * Runs on every attach to a window until cleared, so a re-attach runs it again.
     */
    private var mOnAttachedCallBack: (() -> Unit)? = null
    /**
     * Asked at draw time whether to paint the cached screenshot; a null callback counts as false.
     */
    private var mNeedDrawDefaultScreenshotCallback: (() -> Boolean)? = null

    ///入参的action
    private var mPreviousAction: AnimAction? = null
    /**
     * Only enables the screenshot path in dispatchDraw; the callback must also return true.
     */
    private var needDrawScreenshot = false
    var viewId: String? = null
    var uniqueId: Long? = null
    private var logTag = "SceneView" //成员变量，方便后续追加其他标识
    private val mLayoutAnimator = GroupCardLayoutAnimator()
    /**
     * Holds the animatable children registered by addChildView; playAnimation starts animations
     * only through it.
     */
    private val mChildCardManager = GroupCardAnimatorSet()
    private var groupCardTimestamp: Long = -1

    fun getLayoutAnimator(): GroupCardLayoutAnimator = mLayoutAnimator

    /**
     * Unregistering happens at once even when the removal itself is posted, so a view waiting to
     * be removed no longer receives animations.
     */
    override fun removeChildView(view: View, isNeedPost: Boolean, viewInfo: String) {
        GCPLog.info(logTag, "removeChildView, view = $view, isNeedPost = $isNeedPost")
        if (view is AnimatableView2) {
            mChildCardManager.unregisterProvider(view)
        }

        if (isNeedPost) {
            this.post {
                this.removeView(view)
            }
        } else {
            this.removeView(view)
        }
    }

    /**
     * Registration is immediate while the attach may be posted; the task rechecks indexOfChild, so
     * a repeated call adds the view only once.
     */
    override fun addChildView(view: View, isNeedPost: Boolean, viewInfo: String) {
        if (view is AnimatableView2) {
            mChildCardManager.registerProvider(view)
        }
        val addChildViewTask = {
            if (indexOfChild(view) == -1) {
                GCPLog.info(
                    logTag,
                    "addChildView, view = $view,isNeedPost = $isNeedPost, viewInfo=$viewInfo"
                )
                // A view can have only one parent, so the old parent is emptied first; this
                // removes every child of that parent, not just this view.
                if (view.parent is ViewGroup) {
                    (view.parent as ViewGroup).removeAllViews()
                }
                this.addView(view)
                // re-apply the last animation state to the newly added child
                mPreviousAction?.let { previousAction ->
                    applyAnimation(view, previousAction)
                }
            }
        }
        if (isNeedPost) {
            this.post {
                addChildViewTask.invoke()
            }
        } else {
            addChildViewTask.invoke()
        }
    }

    /**
     * The screenshot replaces the children only when the flag, the callback and the picture canvas
     * check all agree. If the cache is empty it draws normally. Either way it returns early, so
     * children are never drawn twice.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (needDrawScreenshot && canvas.isPictureCanvas()) {
            val isNeedDraw = mNeedDrawDefaultScreenshotCallback?.invoke() ?: false
            if (isNeedDraw) {
                ScreenshotCache.getScreenshot().also {
                    GCPLog.debug(tag = logTag, msg = "dispatchDraw screenshot: $it")
                    if (it == null) {
                        super.dispatchDraw(canvas)
                    } else {
                        canvas.drawBitmap(it, 0f, 0f, null)
                    }
                }
                return
            }
        }
        super.dispatchDraw(canvas)
    }

    fun hideBackground() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is GroupChildCardView) {
                child.resetBlurView()
            }
        }
        GCPLog.debug(tag = logTag, msg = "hideBackground:" + childCount)
    }

    /**
     * Passes the size to each card's blur only; measuring and layout are not touched.
     */
    fun updateChildSizes(width: Int, height: Int, isNeedRefresh: Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is GroupChildCardView) {
                child.updateBlur(width, height, isNeedRefresh)
            }
        }
    }

    /**
     * Reaches only children registered through addChildView as AnimatableView2.
     */
    fun playAnimation(animation: AnimAction) {
        GCPLog.debug(tag = logTag, msg = "playAnimation $animation")
        mChildCardManager.startAnimation(animation)
    }

    fun playBackgroundAnimation(animation: AnimAction) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is GroupChildCardView) {
                child.updateBlurAnimation(animation)
            }
        }
        GCPLog.debug(tag = logTag, msg = "playBackgroundAnimation:" + animation)
    }

    fun clearDefaultScreenshotCallback() {
        mNeedDrawDefaultScreenshotCallback = null
    }

    fun clearAttachedCallback() {
        mOnAttachedCallBack = null
    }

    /**
     * The stored callback runs after the framework's own attach work.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        GCPLog.info(tag = logTag, msg = "onAttachedToWindow")
        mOnAttachedCallBack?.invoke()
    }

    /**
     * Climbs three parents to find the GroupCardView. When its toggle bar flag is set, this view
     * takes every touch, so children never see them. Any error during the check is logged and
     * normal interception follows.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        try {
            val groupCardView = this.parent?.parent?.parent
            GCPLog.debug(tag = logTag, msg = "onInterceptTouchEvent groupCardView:$groupCardView")
            if (groupCardView is GroupCardView) {
                if (groupCardView.isLauncherToggleBar) {
                    GCPLog.info(
                        tag = logTag,
                        msg = "onInterceptTouchEvent because of editStatus"
                    )
                    return true
                }
            }
        } catch (e: Throwable) {
            GCPLog.error(tag = logTag, msg = "onInterceptTouchEvent error:${e.message}")
        }
        return super.onInterceptTouchEvent(ev)
    }


    /**
     * Ignores the given bounds and lays children out from the size saved in onMeasure, so a
     * measure pass must come first.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        LayoutHelper.layoutChildren(this, lastWidth, lastHeight, margin)
    }

    /**
     * Takes the spec sizes as given, whatever their mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        lastWidth = MeasureSpec.getSize(widthMeasureSpec)
        lastHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Both dimensions must be positive to be stored; if either is zero both are replaced, e.g.
        // a 1080x0 spec becomes the last saved pair in LayoutHelper, which every SceneView shares.
        if (lastWidth > 0 && lastHeight > 0) {
            LayoutHelper.lastSceneViewWidth = lastWidth
            LayoutHelper.lastSceneViewHeight = lastHeight
        } else {
            lastWidth = LayoutHelper.lastSceneViewWidth
            lastHeight = LayoutHelper.lastSceneViewHeight
            GCPLog.info(
                tag = logTag,
                msg = "onMeasure, lastSceneViewWidth=$lastWidth, lastSceneViewHeight=$lastHeight"
            )
        }
        setMeasuredDimension(lastWidth, lastHeight)
        // Only GroupChildCardView children are measured, each by its own sizeType; other children
        // are not measured here.
        for (i in 0 until childCount) {
            getChildAt(i).run {
                if (this is GroupChildCardView) {
                    LayoutHelper.measureChild(
                        this,
                        lastWidth,
                        lastHeight,
                        margin,
                        this.sizeType
                    )
                }
            }
        }
    }

    /**
     * Restores full opacity on card children, undoing any fade.
     */
    fun resetChildView() {
        GCPLog.info(tag = logTag, msg = "resetChildView")
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is GroupChildCardView) {
                child.alpha = 1f
            }
        }
    }

    fun updateChildCardsState(isNeedFetch: Boolean, isAsync: Boolean = false) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is GroupChildCardView) {
                child.refreshScreenshot(isNeedFetch, isAsync)
            }
        }
    }

    /**
     * The action is recorded before applying it, so children added afterwards get the same state
     * in addChildView.
     */
    fun updateAnimationState(action: AnimAction) {
        mPreviousAction = action
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            applyAnimation(child, action)
        }
        GCPLog.debug(tag = logTag, msg = "updateAnimationState:" + action)
    }


    private fun applyAnimation(view: View, action: AnimAction) {
        if (view is GroupChildCardView) {
            view.applyAnimAction(action)
        }
    }

    fun setGroupCardTimestamp(groupCardTimestamp: Long) {
        this.groupCardTimestamp = groupCardTimestamp
    }

    fun setMargin(margin: Int) {
        this.margin = margin
    }

    fun setNeedDrawScreenshot(needDrawScreenshot: Boolean) {
        this.needDrawScreenshot = needDrawScreenshot
    }

    fun setSceneViewChildCardAttachedCallBack(loadSceneDataCallBack: () -> Unit) {
        mOnAttachedCallBack = loadSceneDataCallBack
    }

    fun setNeedDrawDefaultScreenshotCallBack(callBack: () -> Boolean) {
        mNeedDrawDefaultScreenshotCallback = callBack
    }

    override fun toString(): String {
        return super.toString() + "alpha:" + alpha
    }

    /**
     * Blocks touch on every card child except the one passed in; if that view is not a child here,
     * all card children become blocked.
     */
    fun updateTouchedChild(currentDownChildView: View) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is GroupChildCardView) {
                child.setTouchBlocked(child != currentDownChildView)
            }
        }
    }

    /**
     * Appends to the current tag, so calling twice yields two bracketed ids.
     */
    fun appendSceneIdToLogTag(sceneId: String) {
        logTag = "$logTag[$sceneId]"
    }
}
