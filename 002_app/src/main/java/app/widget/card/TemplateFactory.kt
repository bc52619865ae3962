/*
 * Builds a card view by asking TemplateViewFactory first and falling back to a
 * VariantFactoryLoader instance that is fetched once and then shared. It returns null when the
 * context or card info is missing, or when neither factory produces a view.
 */
package app.widget.card

import android.content.Context
import android.view.View
import app.card.CardEngine
import app.card.Logger2
import app.card.GallaVel
import app.card.VariantFactoryLoader
import java.util.concurrent.atomic.AtomicBoolean

/**
 * TemplateFactory - 模板视图工厂代理
 *
 * 先尝试基类工厂，未处理时使用共享的子类工厂，均未创建时返回 null。
 */
object TemplateFactory {

    /**
     * 共享工厂实例
     */
    @Volatile
    private var sharedFactory: VariantFactoryLoader? = null

    /**
     * 初始化状态标志
     */
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    fun createView(
        context: Context?,
        cardInfo: GallaVel.CardInfo2?,
        sessionId: Long,
        rgb: Int,
        engine: CardEngine
    ): View? {
        if (context == null || cardInfo == null) {
            Logger2.warn("TemplateFactoryProxy", "Invalid parameters: context=$context, cardInfo=$cardInfo")
            return null
        }
        // 优先使用基类工厂
        val baseView = TemplateViewFactory.createView(context, cardInfo,sessionId, rgb, engine)
        // Any non-null view from the base factory ends the search, so the fallback is never loaded
        // for cards the base factory handles.
        if (baseView != null) {
            return baseView
        }
        // 基类未处理，使用子类工厂
        return createViewFromFactory(context, cardInfo,sessionId, rgb, engine)
    }

    /**
     * 从子类工厂创建视图
     */
    private fun createViewFromFactory(
        context: Context,
        cardInfo: GallaVel.CardInfo2,
        sessionId: Long,
        rgb: Int,
        engine: CardEngine
    ): View? {
        // 加载子类工厂
        val factory = getSharedFactory()

        // A null factory yields a null view.
        return factory?.createView(context, cardInfo,sessionId, rgb, engine)

    }

    /**
     * 获取共享工厂实例
     */
    private fun getSharedFactory(): VariantFactoryLoader? {
        // This is double-checked locking on the TemplateViewFactory class. Because sharedFactory
        // is volatile and written before the flag is set, a reader that sees the flag also sees
        // the factory. A null from getInstance is cached too, and no retry follows.
        if (!initialized.get()) {
            synchronized(
                TemplateViewFactory::class.java
            ) {
                if (!initialized.get()) {
                    val factory = VariantFactoryLoader.getInstance()
                    sharedFactory = factory
                    initialized.set(true)
                }
            }
        }
        return sharedFactory
    }
}
