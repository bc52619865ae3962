/*
 * Dims or masks a parent view while the host is in always-on display mode. The helper registers as
 * an always-on listener at construction and runs handOverlay on every state change. With MASK
 * style it adds a tagged, clickable overlay on top of the parent and fades it between alpha 0 and
 * 1. Any other style except NONE, including no style yet, fades the parent itself between 1 and
 * 0.2. overlayState carries the fade direction from startOverlayAnimation to the shared animator's
 * listeners.
 */
package app.display

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.animation.ButtonAnimations.createFloatAnimator
import app.card.CardEngine
import app.card.Logger2
import app.card.GallaVel
import app.ui.base.dpToPx
import app.ui.base.resetConstraints
import com.oplus.ule.lite.components.ButtonComponent.ButtonStyle

  /**
   * AOD遮罩辅助类
   */
  class OverLayHelper(private val context: Context, private val parentView: ViewGroup,
    private val engine: CardEngine, private val tag: String?) : GallaVel.AlwaysOnListener {
    private var logTag: String = "OverLayHelper"
    /**
     * -1 means no fade is pending. updateOverlayAlpha and removeOverlayView reset it to -1, and
     * startOverlayAnimation skips a request equal to its current value.
     */
    private var overlayState = -1 //1:add 0:remove
    private var overlayView: View? = null
    /**
     * Null until setAodStyle, which keeps only the first value. NONE makes handOverlay return
     * early.
     */
    private var aodStyle: ButtonStyle? = null
    /**
     * Read only when addOverlay builds the drawable. "circle" gives an oval, and any other value
     * gives a rectangle with cornerRadius in dp.
     */
    private var overlayShape: String = "capsule"
    private var cornerRadius = 27.0f



    /**
     * 获取当前状态下要操作的目标视图
     * 如果处于遮罩模式 → 返回遮罩层（可能为空）
     * 否则 → 返回父视图本身
     */
    private fun currentTargetView(): View? {
      return if (aodStyle == ButtonStyle.MASK) {
        overlayView
      } else {
        parentView
      }
    }

    private fun createAnimator(): ValueAnimator {

      val animator = createFloatAnimator(0f, 1f)

      // Each frame interpolates alpha for the pending direction. While overlayState is -1, frames
      // change nothing.
      animator.addUpdateListener {
        when (overlayState) {
          1 -> currentTargetView()?.apply { alpha = lerp(getFadeInStartAlpha(), getVisibleAlpha(), it.animatedFraction) }
          0 -> currentTargetView()?.apply { alpha = lerp(getDimmedAlpha(), getHiddenAlpha(), it.animatedFraction) }
        }
      }

      animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
          Logger2.logWithModule(logTag, { "onStart ${overlayState}" }, "OverLayHelper")
          // A hidden MASK overlay is made visible before fading in. On fade-out it stays visible
          // until onAnimationEnd applies GONE.
          overlayView?.let {
            if (it.visibility == View.GONE) {
              overlayView?.visibility = View.VISIBLE
            }
          }
        }

        override fun onAnimationEnd(animation: Animator) {
          Logger2.logWithModule(logTag, { "onEnd ${overlayState}" }, "OverLayHelper")
          // Snaps to the exact end alpha and visibility, then resets overlayState to -1. A
          // cancelled run also ends here, because Animator calls onAnimationEnd after
          // onAnimationCancel.
          updateOverlayAlpha(overlayState)
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
      })

      return animator
    }

    /**
     * Created on first use and reused by every fade of this helper.
     */
    private val lazyAnimator: ValueAnimator by lazy { createAnimator() }


    /**
     * MASK fades the overlay from 0 to 1 on the way in and from 1 to 0 on the way out. Other
     * styles fade the parent from 1 to 0.2 and back, so "visible" means dimmed for them.
     */
    private fun getFadeInStartAlpha() = if (aodStyle == ButtonStyle.MASK) 0.0f else 1.0f // 淡入起始 alpha

    private fun getVisibleAlpha() = if (aodStyle == ButtonStyle.MASK) 1.0f else 0.2f   // 淡入结束 alpha

    private fun getDimmedAlpha() = if (aodStyle == ButtonStyle.MASK) 1.0f else 0.2f    // 淡出起始 alpha（半透明）

    private fun getHiddenAlpha() = if (aodStyle == ButtonStyle.MASK) 0.0f else 1.0f // 淡出结束 alpha


    /**
     * Calls into handOverlay are serialized on this instance.
     */
    @Synchronized
    private fun handOverlay(animator: Boolean) {
      Logger2.logWithModule(
          logTag,
          { "handOverlay parentView.isAlwaysOnDisplayMode=${isAlwaysOnDisplayMode()}, this.aodStyle=${this@OverLayHelper.aodStyle}, isShown=${engine.host.isShown}"},
          "OverLayHelper"
      )

      // NONE disables the helper entirely. A null style still proceeds and treats the parent as
      // the target.
      if (aodStyle == ButtonStyle.NONE) {
        return
      }

      // 根据当前是否处于息屏模式决定显示/隐藏遮罩
      if (isAlwaysOnDisplayMode()) {
        addOverlay(animator)
      } else {
        removeOverlay(animator)
      }
    }

    /**
     * 移除遮罩层
     * 仅在遮罩模式下生效，通过动画过渡到透明后无操作
     */
    private fun removeOverlay(animator: Boolean) {
      // In MASK style there is nothing to fade out when no overlay is attached. Other styles
      // always fade the parent back.
      if (aodStyle == ButtonStyle.MASK) {
        val overlay = parentView.findViewWithTag<View>("overlay")
        Logger2.logWithModule(logTag, { "removeOverlayView=$overlay" }, "OverLayHelper")
        if (overlay == null){
          return
        }
      }
      startOverlayAnimation(animator, 0)
    }

    private fun removeOverlayView() {
      if (aodStyle != ButtonStyle.MASK) {
        return
      }
      val overlay = parentView.findViewWithTag<View?>("overlay")
      overlay?.let {
        it.tag = null
        parentView.removeView(it)
      }

      overlayState = -1
    }

    private fun startOverlayAnimation(animator: Boolean, state: Int) {

      Logger2.logWithModule(logTag, { "startOverlayAnimation=$state, ${engine.host.isShown}" }, "OverLayHelper")

      // The final alpha is applied at once when the host is not shown, or when animator is true in
      // always-on mode. Since && binds tighter than ||, a hidden host skips animation whatever
      // animator is. setAodStyle passes true, so it snaps, while onAlwaysOnStateChanged passes
      // false, so it animates while shown.
      if (animator && isAlwaysOnDisplayMode() || !engine.host.isShown) {
        updateOverlayAlpha(state)
        return
      }

      // A repeat request for the fade already running is ignored. After a fade finishes the state
      // is -1, so the next request runs.
      if (overlayState == state) {
        return
      }
      // cancel() delivers onAnimationEnd with the old direction, which snaps to that end and
      // resets overlayState before the new direction is set below.
      if (lazyAnimator.isRunning) {
        lazyAnimator.cancel()
      }
      overlayState = state
      lazyAnimator.start()

    }

    private fun updateOverlayAlpha(state:Int) {
      when (state) {
        0 -> {
          currentTargetView()?.alpha = getHiddenAlpha()
          if (aodStyle == ButtonStyle.MASK) {
            overlayView?.let {
              it.visibility = View.GONE
            }
          }
        }

        1 ->  {
          currentTargetView()?.alpha = getVisibleAlpha()
          if (aodStyle == ButtonStyle.MASK) {
            overlayView?.visibility = View.VISIBLE
          }
        }
      }
      overlayState = -1
    }

    private fun lerp(start: Float, end: Float, fraction: Float): Float {
      return start + (end - start) * fraction
    }

    /**
     * 添加遮罩层到父视图最上层
     * 仅在 MASK 模式下生效，创建或更新已有遮罩视图的背景颜色
     */
    private fun addOverlay(animator: Boolean) {
      if (aodStyle == ButtonStyle.MASK) {
        var overlay = parentView.findViewWithTag<View>("overlay")
        Logger2.logWithModule(logTag, { "addOverlayViewToTop=$overlay" }, "OverLayHelper")
          // The overlay is rebuilt when none is attached or the attached one has zero size. An
          // existing overlayView is detached and reused; otherwise a new clickable View is
          // created.
          if (overlay == null || overlay.width == 0 || overlay.height == 0) {
            // 通过代码创建 Drawable
            val drawable = GradientDrawable()
            if (overlayView == null) {
              overlayView = View(context).also { it.isClickable = true }
            } else {
              (overlayView?.parent as? ViewGroup)?.removeView(overlayView)
            }
            overlayView!!.tag = "overlay"
            drawable.setColor(Int.MIN_VALUE)
            if (TextUtils.equals(overlayShape, "circle")) {
              drawable.shape = GradientDrawable.OVAL
            }else{
              drawable.shape = GradientDrawable.RECTANGLE
              drawable.cornerRadius = dpToPx(cornerRadius, context)
            }
            overlayView!!.background = drawable
            // Starts transparent to match the fade-in start alpha of 0.
            overlayView!!.alpha = 0.0f

            val layoutParams = ConstraintLayout.LayoutParams(0, 0)
            layoutParams.resetConstraints()
            parentView.addView(overlayView, layoutParams)
          }
        // Raised above its siblings on every add, even when an existing overlay is kept.
        overlayView?.bringToFront()
      }
      startOverlayAnimation(animator, 1)
    }

    /**
     * 设置 AOD（Always-on Display）模式样式
     */
    fun setAodStyle(aodStyle: ButtonStyle) {
      Logger2.logWithModule(logTag, {
          "setAodModeStyle=$aodStyle, this.aodStyle=${this.aodStyle}, isAlwaysOnDisplayMode=${isAlwaysOnDisplayMode()}"
        },
        "OverLayHelper"
      )

      // Only the first style is kept; later calls are only logged.
      if (this.aodStyle != null) {
        return
      }
      this.aodStyle = aodStyle
      handOverlay(true)
    }

    fun setOverlayShape(type:String){
      if (overlayShape != type) {
        overlayShape = type
        // Dropping the overlay makes addOverlay rebuild it with the new shape. Outside always-on
        // mode it is rebuilt on the next state change.
        removeOverlayView()
        if (aodStyle == null) {
          return
        }
        if (isAlwaysOnDisplayMode()) {
          handOverlay(true)
        }
      }
    }

    fun setCornerRadius(radius:Float){
      if (cornerRadius != radius) {
        cornerRadius = radius
        // Same rebuild path as setOverlayShape, so the new radius takes effect only when the
        // drawable is recreated.
        removeOverlayView()
        if (aodStyle == null) {
          return
        }
        if (isAlwaysOnDisplayMode()) {
          handOverlay(true)
        }
      }
    }

    /**
     * logTag combines card identifiers, the tag and the parent view type. From registration on,
     * host always-on changes reach handOverlay with animator set to false.
     */
    init {
      val sourcePackage = engine.cardData.serviceName
      val viewId = engine.cardId
      val simpleName = parentView::class.simpleName
      logTag =
        "OverLayHelper.$sourcePackage.$viewId.$tag.$simpleName"
      engine.host.addAodListener(this)
    }

    override fun onAlwaysOnStateChanged(alwaysOn: Boolean?) {
      Logger2.logWithModule(logTag, { "onAlwaysOnStateChanged=$alwaysOn" }, "OverLayHelper")
      // The alwaysOn argument is not used; the mode is read again from the host.
      handOverlay(false)
    }
    fun isAlwaysOnDisplayMode(): Boolean = engine.host.isAlwaysOnDisplay

    companion object
  }
