package com.oplus.seedling.sdk

import android.view.View
import androidx.annotation.Keep

/**
 * 卡片模糊处理类
 */
@Keep
interface CardBlurHandler {
    /**
     * 请求对卡片进行模糊化
     * @param targetView 需要进行模糊的目标 view
     * @param needBlur 是否需要模糊
     * @param extras 远端透传过来的其他数据
     * @return 模糊是否启动成功
     */
    fun onRequestBlur(targetView: View, needBlur: Boolean, extras: Map<String, Any>): Boolean
}
