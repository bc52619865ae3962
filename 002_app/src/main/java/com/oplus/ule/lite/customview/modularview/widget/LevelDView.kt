/*
 * Hosts a single displayed child in a FrameLayout and binds an image, Lottie or widget component
 * to it. updateView clears the previously stored components, lets createOrUpdateView add or reuse
 * the matching child with layout params built from ComponentInfo, then dispatches to bindImage,
 * bindLottie or bindWidget, which report results through the listener. attachLoaders must run
 * before any binding: it supplies the engine and loaders those methods use and registers this view
 * for lock and always-on changes. Lock changes start or stop the Lottie or widget animation, and
 * always-on changes reload a stored webp image so a static AOD image can stand in for it.
 */
package com.oplus.ule.lite.customview.modularview.widget

import android.content.Context
import android.graphics.drawable.AnimatedImageDrawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.animation.CardAnimHelper as AnimationController
import app.card.CardEngine
import app.card.Logger2
import app.card.ScreenStateListener
import app.card.GallaVel
import app.image.loader.ImageLoader
import app.image.loader.LottieLoader
import com.airbnb.lottie.LottieAnimationView
import com.oplus.ule.lite.components.Component as BaseComponent
import com.oplus.ule.lite.components.CircleImageLottieView
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.WidgetComponent
import com.oplus.ule.lite.customview.LiteWidgetTemplateView

/**
 * Level D 组件视图类
 * 支持处理三种类型组件：
 * 1. ImageComponent - 图片组件（AOD 状态下 webp 图片可使用 AOD 静态图）
 * 2. LottieComponent - 轻量化动画组件
 * 3. WidgetComponent - 轻量化视图组件
 *
 * 其他功能：
 * 1. 支持圆角裁剪：通过 radius 属性设置
 * 2. 支持加载结果回调：通过 ComponentClickListener 接口回调
 * 3. 支持根据屏幕状态播放/停止动画：通过 onLockStateChanged 回调
 * 4. AOD 状态变化时重新加载 webp 图片
 */
class LevelDView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ScreenStateListener, GallaVel.AlwaysOnListener {

    // 日志标记，为空时不打印日志
    var logMark: String = ""

    // 组件类型枚举
    enum class ComponentType {
        /**
         * UNKNOWN is only the starting value of componentType; no bind method assigns it.
         */
        IMAGE, LOTTIE, WIDGET, UNKNOWN
    }

    // 圆形图片视图，用于显示图片和Lottie动画
    private lateinit var lottieView: CircleImageLottieView
    /**
     * Set by bindLottie and read by playOrStopLottie for its autoplay flag; updateView clears it
     * before each bind, so playback only follows the current Lottie binding.
     */
    private var lottieComponent: LottieComponent? = null

    // 组件视图 - WIDGET
    private lateinit var widgetView: LiteWidgetTemplateView
    private var widgetComponent: WidgetComponent? = null
    /**
     * The engine and both loaders are assigned once by attachLoaders; any bind before that throws
     * on lateinit access.
     */
    private lateinit var engine: CardEngine
    private lateinit var imageLoader: ImageLoader
    private lateinit var lottieLoader: LottieLoader
    /**
     * Stored by setCommonRefreshAnimation and handed to the widget view only when bindWidget runs.
     */
    private var commonRefreshAnimation: AnimationController? = null
    /**
     * A gate set by setLottieAutoStart, separate from ComponentInfo.autoStart; both this and the
     * component's autoplay string must allow playback.
     */
    private var autoStart: Boolean = true
    /**
     * Filled only when the bound image value ends in ".webp", so onAlwaysOnStateChanged has
     * something to reload only for webp images.
     */
    private var imageComponent: ImageComponent? = null
    private var imageInfo: ComponentInfo? = null
    /**
     * Written by the bind methods but not reset by updateView, so it keeps the last bound type if
     * a bind throws.
     */
    var componentType: ComponentType = ComponentType.UNKNOWN

    /**
     * 数据类，包含Level D组件显示所需的完整信息
     * @param height 高度像素
     * @param width 宽度像素，不大于 0 时按 heightAdaptive 决定铺满或自适应
     * @param radius 圆角半径
     * @param minWidth 形状最小宽度
     * @param maxWidth 形状最大宽度
     * @param heightAdaptive 是否高度自适应宽度
     * @param aspectRatio 宽高比
     * @param adjustViewBounds 是否调整视图边界以保持图片的宽高比 (adjustViewBounds)
     * @param repeatCount 动图播放结束后的重复次数 (repeatCount)
     * @param autoStart 是否自动播放动图/动画 (autoStart)
     * @param scaleType 图片缩放方式 (scaleType)
     */
    data class ComponentInfo(
        val height: Int,
        val width: Int = 0,
        val radius: Int = 0,
        val minWidth: Int = 0,
        val maxWidth: Int = 0,
        val heightAdaptive: Boolean = false,
        val aspectRatio: Float = 0f,
        val adjustViewBounds: Boolean = false,
        val repeatCount: Int = 0,
        val autoStart: Boolean = true,
        val scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    ) {
        /**
         * 是否是正圆形状
         * 当高度的一半等于圆角半径且半径大于 0 时，认为是正圆
         */
        val isCircular: Boolean
            get() = height / 2 == radius && radius > 0
    }

    /**
     * 组件回调接口
     * 组件加载完成或失败时回调
     */
    interface ComponentClickListener {
        /**
         * 组件加载完成回调
         * @param component 组件数据
         * @param view 组件视图
         */
        fun onComponentClick(component: BaseComponent, view: View) {
        }

        /**
         * 组件加载失败回调
         * @param component 组件数据
         * @param view 组件视图
         */
        fun onComponentLongClick(component: BaseComponent, view: View) {
        }
    }

    /**
     * 更新 WIDGET组件
     */
    fun bindWidget(
        widget: WidgetComponent,
    ) {
        // Although public, this needs widgetView (created in createOrUpdateView) and engine (from
        // attachLoaders) to be initialized, or the lateinit reads throw.
        componentType = ComponentType.WIDGET
        widgetComponent = widget

        // The template view receives the widget as its only entry, under key 0.
        val data = SparseArray<BaseComponent>()

        // The widget's child slots are resolved before it is handed to the view.
        widgetComponent?.resolveNodes()

        // The refresh animation is read at this moment, so setCommonRefreshAnimation has to come
        // before the bind to reach the widget view.
        widgetView.setCommonRefreshAnimation(commonRefreshAnimation)
        data.put(0, widgetComponent)
        widgetView.attachEngine(engine)
        widgetView.updateData(data)

    }

    /**
     * 创建或复用视图
     */
    private fun createOrUpdateView(component: BaseComponent, info: ComponentInfo) {
        // Only a single existing child is considered; with zero or several children currentView
        // stays null, so nothing is reused or removed and the new view is simply added.
        var currentView: View? = null

        // 用一个FrameLayout只管理一个子view
        if (childCount == 1) {
            currentView = getChildAt(0)
        }
        logDebug(Logger2, "createAndUpdateViewIfNeeded child:$currentView")

        // 1. 准备视图类型的布尔值
        val isImage = component is ImageComponent
        val isLottie = component is LottieComponent

        if (isImage || isLottie) {
            logDebug(Logger2, "component is image $isImage or lottie")
            // 2. 检查现有视图是否已经是 LottieAnimationView
            val shouldCreateNewView = currentView !is LottieAnimationView

            if (shouldCreateNewView) {
                // 只在首次或类型切换时创建新视图
                if (!::lottieView.isInitialized) {
                    // lottieView is created once and kept; switching back from a widget re-adds
                    // this same instance with newly built layout params.
                    lottieView = CircleImageLottieView(context)
                    logDebug(Logger2, "create lottie view")
                }

                // 3. 计算布局参数
                // 图片置顶，Lottie 居中
                val lp = buildLayoutParams(info, if (isImage) Gravity.TOP else Gravity.CENTER)

                // 图标绑定前帧切换到第一帧
                if (isLottie) {
                    // Resetting to frame 0 before the view is attached means a reused Lottie view
                    // does not show the previous animation's last frame.
                    lottieView.setFrame(0)
                }
                // 4. 添加新视图
                addView(lottieView, lp)

                // 5.只在需要时移除旧视图
                if (currentView != null) {
                    removeView(currentView)
                }
            } else {
                // 复用视图时同步新的尺寸和对齐方式
                currentView?.layoutParams = buildLayoutParams(info, if (isImage) Gravity.TOP else Gravity.CENTER)
            }

            // 6.更新样式
            lottieView.scaleType = info.scaleType
            lottieView.adjustViewBounds = info.adjustViewBounds

            lottieView.setAspectRatio(info.heightAdaptive, info.aspectRatio)

            // isCircular uses integer halving, e.g. height 41 and radius 20 gives 41 / 2 = 20, so
            // it counts as circular and false is passed as the first argument; radius 0 is never
            // circular.
            lottieView.updateShapeParams(info.isCircular.not(), info.radius.toFloat(), info.minWidth, info.maxWidth)
        }

        if (component is WidgetComponent) {
            logDebug(Logger2, "component is widget")
            // 2. 检查现有视图是否已经是 LiteWidgetTemplateView
            val shouldCreateNewView = currentView !is LiteWidgetTemplateView

            // When the child is already a LiteWidgetTemplateView, its layout params stay as they
            // were and only the aspect ratio below is refreshed.
            if (shouldCreateNewView) {
                // 只在首次或类型切换时创建新视图
                if (!::widgetView.isInitialized) {
                    widgetView = LiteWidgetTemplateView(context)
                    logDebug(Logger2, "create widget view")
                }

                // 3. 计算布局参数
                // 设置居中
                val lp = buildLayoutParams(info, Gravity.CENTER)

                // 4. 添加新视图
                addView(widgetView, lp)

                // 5.只在需要时移除旧视图
                if (currentView != null) {
                    removeView(currentView)
                }
            }

            widgetView.setAspectRatio(info.heightAdaptive, info.aspectRatio)
        }
    }

    /**
     * 按组件显示信息计算布局参数
     */
    private fun buildLayoutParams(info: ComponentInfo, gravity: Int): FrameLayout.LayoutParams {
        // Height always comes from info; width is fixed when positive, otherwise MATCH_PARENT if
        // heightAdaptive, else WRAP_CONTENT. For example, width 0 with heightAdaptive true and
        // height 120 gives MATCH_PARENT x 120.
        val lp = if (info.width > 0) {
            FrameLayout.LayoutParams(info.width, info.height)
        } else if (info.heightAdaptive) {
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, info.height)
        } else {
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, info.height)
        }
        lp.gravity = gravity
        return lp
    }

    /**
     * 播放或停止Lottie动画
     */
    private fun playOrStopLottie(isStart: Boolean) {
        // Plays when isStart is true and otherwise cancels and rewinds to frame 0; nothing happens
        // unless the field autoStart is true and autoplay is exactly the string "true".
        if (autoStart) {
            if (lottieComponent?.autoplay == "true") {
                if (isStart) {
                    lottieView.playAnimation()
                } else {
                    lottieView.cancelAnimation()
                    lottieView.setFrame(0)
                }
            }
        }
    }

    /**
     * 调试日志打印
     */
    private fun logDebug(logger: Logger2, message: String) {
        // The logger argument is not consulted; output depends only on logMark being non-empty,
        // and the message lambda is not evaluated when it is empty.
        if (logMark.isNotEmpty()) {
            Logger2.debug(logMark) { message }
        }
    }

    /**
     * 绑定图片组件
     */
    private fun bindImage(
        component: ImageComponent,
        info: ComponentInfo,
        onLoadFinish: ((BaseComponent, View) -> Unit)?,
        onLoadFailed: ((BaseComponent, View) -> Unit)?
    ) {
        // 加载图片
        componentType = ComponentType.IMAGE

        // Only webp values are remembered for the always-on reload; any other value leaves
        // imageComponent and imageInfo as updateView cleared them.
        if (component.value?.endsWith(".webp") == true) {
            imageComponent = component
            imageInfo = info
        }
        // 优先加载 url 图片
        if ((!component.value.isNullOrEmpty())) {
            // The static AOD image replaces a webp only while the host reports always-on display
            // and aodStaticImage is non-empty. For example, value "a.webp" with aodStaticImage
            // "a.png" loads "a.png" in AOD and "a.webp" otherwise.
            val imageUrl: String? = if (component.value?.endsWith(".webp") == true && engine.host.isAlwaysOnDisplay) {
                if (!component.aodStaticImage.isNullOrEmpty()) {
                    component.aodStaticImage
                } else {
                    component.value
                }
            } else {
                component.value
            }
            imageLoader.loadImageWithFallback(
                lottieView,
                imageUrl,
                component.altText,
                info.width,
                info.height,
                { _, drawable ->
                    if (drawable is AnimatedImageDrawable) {
                        // An animated result starts with info.repeatCount only when info.autoStart
                        // is true; otherwise it stays unstarted, while onLoadFinish still fires.
                        if (info.autoStart) {
                            drawable.repeatCount = info.repeatCount
                            drawable.start()
                        }
                    }
                    // 加载完成回调
                    onLoadFinish?.invoke(component, lottieView)
                },
                { _ ->
                    // 加载失败回调
                    onLoadFailed?.invoke(component, lottieView)

                    logDebug(Logger2, "updateImage failed:${component.value}")
                }
            )
        }
        // url 为空时使用 altText
        else if (!component.altText.isNullOrEmpty()) {
            // In this branch value is null or empty, so the webp test fails and imageUrl is just
            // that value; the loader gets it together with altText.
            val imageUrl: String? =  if (component.value?.endsWith(".webp") == true && engine.host.isAlwaysOnDisplay) {
                if (!component.aodStaticImage.isNullOrEmpty()) {
                    component.aodStaticImage
                } else {
                    component.value
                }
            } else {
                component.value
            }
            imageLoader.loadImageWithFallback(
                lottieView,
                imageUrl,
                component.altText,
                info.width,
                info.height,
                { _, drawable ->
                    if (drawable is AnimatedImageDrawable) {
                        if (info.autoStart) {
                            drawable.repeatCount = info.repeatCount
                            drawable.start()
                        }
                    }
                    // 加载完成回调
                    onLoadFinish?.invoke(component, lottieView)
                },
                { _ ->
                    // 加载失败回调
                    onLoadFailed?.invoke(component, lottieView)

                    logDebug(Logger2, "updateImage failed:${component.altText}")
                }
            )
        } else {
            // 无可加载的图片，回调加载失败
            onLoadFailed?.invoke(component, lottieView )
        }
    }

    /**
     * 绑定Lottie组件
     */
    private fun bindLottie(
        component: LottieComponent,
        autoStart: Boolean,
        onLoadFinish: (BaseComponent, View) -> Unit,
        onLoadFailed: (BaseComponent, View) -> Unit
    ) {
        // The parameter autoStart here comes from info.autoStart and shadows the field set by
        // setLottieAutoStart.
        componentType = ComponentType.LOTTIE
        lottieComponent = component
        // With autoStart the whole component goes to loadLottie; without it only value and loop
        // are used, and an empty value fails at once without calling the loader.
        if (autoStart) {
            lottieLoader.loadLottie(
                lottieView,
                component,
                onSuccess = {
                    logDebug(Logger2, "update lottie finish, auto start: true")
                    onLoadFinish.invoke(component, lottieView)
                },
                onError = {
                    logDebug(Logger2, "update lottie failed, auto start: true")
                    onLoadFailed.invoke(component, lottieView)
                }
            )
        } else {
            if (component.value.isNullOrEmpty()) {
                onLoadFailed.invoke(component, lottieView)
            } else {
                lottieLoader.setLottieComposition(
                    component.value,
                    component.loop,
                    lottieView,
                    onSuccess = {
                        logDebug(Logger2, "update lottie finish, auto start: false")
                        onLoadFinish.invoke(component, lottieView)
                    },
                    onError = {
                        logDebug(Logger2, "update lottie failed, auto start: false")
                        onLoadFailed.invoke(component, lottieView)
                    }
                )
            }
        }
    }

    /**
     * 更新组件数据
     *
     * @param component 组件数据，支持 ImageComponent、LottieComponent、WidgetComponent
     * @param info 组件显示信息，包含尺寸、圆角等信息
     * @param componentClickListener 回调监听器，加载完成时回调 onComponentClick，加载失败时回调 onComponentLongClick
     */
    fun updateView(
        component: BaseComponent,
        info: ComponentInfo,
        componentClickListener: ComponentClickListener?,
    ) {
        logDebug(Logger2, "updateView")
        // Clearing these first ensures the AOD reload and lock-state playback act only on what
        // this call binds, since each bind method sets just its own field.
        imageComponent = null
        imageInfo = null
        lottieComponent = null
        widgetComponent = null
        // 创建或复用视图
        createOrUpdateView(component, info)

        // The image callbacks are nullable, while the Lottie ones are always passed here; every
        // callback uses a safe call, so a null listener just drops the results.
        when (component) {
            is ImageComponent -> {
                bindImage(component, info,
                    { c, v ->
                        componentClickListener?.onComponentClick(c, v)
                    }, { c, v ->
                        componentClickListener?.onComponentLongClick(c, v)
                    })
            }

            is LottieComponent -> {
                bindLottie(component, info.autoStart, { c, v ->
                    componentClickListener?.onComponentClick(c, v)
                }, { c, v ->
                    componentClickListener?.onComponentLongClick(c, v)
                })
            }

            is WidgetComponent -> {
                bindWidget(component)
            }

            else -> {
                // An unsupported type reaches this throw only after createOrUpdateView, which adds
                // no view for it.
                throw IllegalArgumentException("Component [${component.type}] not support.")
            }
        }
    }

    /**
     * 屏幕锁屏/解锁状态变化时回调
     * 用于控制lottie动画播放
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        // 只在单子view时处理，不能影响多子view情况
        if (childCount == 1) {
            // The child is compared by identity, so only the instances this class created are
            // driven; playback starts when isLocked is true and stops when it is false.
            if (::lottieView.isInitialized && getChildAt(0) == lottieView) {
                // lottie动画处理
                playOrStopLottie(isLocked)
            }
            if (::widgetView.isInitialized && getChildAt(0) == widgetView) {
                // 小部件处理
                widgetView.notifyCanStartAnimation(isLocked)
            }
        }
    }

    /**
     * 获取当前显示的视图
     */
    fun getCurrentView(): View? {
        // Returns the first child, which under the single-child rule is the bound view.
        return if (childCount > 0) getChildAt(0) else null
    }

    /**
     * 提供外部数据加载支持
     */
    fun attachLoaders(engine: CardEngine, imageLoader: ImageLoader, lottieLoader: LottieLoader) {
        // 添加锁屏状态监听
        if (!::engine.isInitialized) {
            // Only the first call takes effect; later calls keep the original engine and loaders
            // and avoid registering this view twice as a listener.
            this.engine = engine
            this.engine.host.addScreenStateListener(this)
            this.engine.host.addAodListener(this)
        }
        if (!::imageLoader.isInitialized) {
            this.imageLoader = imageLoader
        }
        if (!::lottieLoader.isInitialized) {
            this.lottieLoader = lottieLoader
        }
    }

    /**
     * 设置是否允许自动播放Lottie动画
     */
    fun setLottieAutoStart(autoStart: Boolean) {
        // Affects only later lock-state changes; a Lottie animation already running is not stopped
        // here.
        this.autoStart = autoStart
    }

    /**
     * The isAod argument is ignored; bindImage reads the current always-on state from engine.host
     * to choose between the webp and its static image.
     */
    override fun onAlwaysOnStateChanged(isAod: Boolean?) {
        if (childCount == 1) {
            if (::lottieView.isInitialized && getChildAt(0) == lottieView) {
                // Reloads only a remembered webp whose info allows autostart, passing null
                // callbacks so the listener is not notified again for the same component.
                if (imageComponent != null && imageInfo?.autoStart == true) {
                    bindImage(imageComponent!!, imageInfo!!,null, null)
                }
            }
        }
    }

    /**
     * Takes effect at the next bindWidget, not on a widget view that is already bound.
     */
    fun setCommonRefreshAnimation(animation: AnimationController) {
        commonRefreshAnimation = animation
    }
}
