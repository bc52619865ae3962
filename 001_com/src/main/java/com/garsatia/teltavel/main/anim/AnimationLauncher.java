/*
 * Contract for starting an animation body inside a caller-supplied coroutine scope;
 * implementations choose how and when the body runs.
 */
package com.garsatia.teltavel.main.anim;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public interface AnimationLauncher {

    /**
     * 发射动画
     * @param coroutineScope 用于启动动画的作用域
     * @param animBlock 动画执行体
     */
    void launch(@NotNull CoroutineScope coroutineScope,@NotNull Function0<Unit> animBlock );
}
