package com.garsatia.teltavel.main.anim

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation as BaseEffect
import androidx.dynamicanimation.animation.SpringAnimation as AnimationEffect
import androidx.dynamicanimation.animation.SpringForce

/**
 * 向 [AnimationChain] 添加一组独立执行的动画。
 *
 * @param delayMs 延迟时间（毫秒）
 * @param block 用于收集动画的构建 lambda
 */
fun AnimationChain.addIndependent(delayMs: Long, block: (AnimCallbackHolder) -> Unit) {
    val holder = AnimCallbackHolder()
    block(holder)
    // The collected callbacks pass through a Parallel step only to take its actions list. The
    // entry is stored as an Independent step that carries delayMs.
    entries.add(AnimationStep.Independent(delayMs, AnimationStep.Parallel(holder.callbacks).actions))
}

/**
 * 使用 DSL 构建 [AnimationChain] 的入口函数。
 *
 * @param block [AnimationChain] 的组装 lambda
 * @return 构建完成的 [AnimationChain] 对象
 */
fun buildChain(block: AnimationChain.() -> Unit): AnimationChain {
    return AnimationChain().apply(block)
}

/**
 * 根据视图、弹簧参数与动画属性创建一个 [AnimationEffect]。
 *
 * @param stiffness 弹簧刚度
 * @param range 弹簧终点位置
 * @param velocity 初始速度
 * @param damping 阻尼比
 * @param property 要应用动画的视图属性
 * @return 配置完成的 [AnimationEffect] 实例
 */
internal fun View.createSpringAnimation(
    stiffness: Float,
    range: Float,
    velocity: Float,
    damping: Float,
    property: BaseEffect.ViewProperty
): AnimationEffect {
    // The spring's final position comes from the range argument.
    val springForce = SpringForce().apply {
        finalPosition = range
        setStiffness(stiffness)
        dampingRatio = damping
    }
    return AnimationEffect(this, property).apply {
        spring = springForce
        // The velocity argument is passed to setStartValue, not used as a velocity setting.
        setStartValue(velocity)
    }
}
