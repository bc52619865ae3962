package com.oplus.shortcuts.news.widget.topic

import java.util.function.BiConsumer

/**
 * 将 Kotlin 的函数类型 (Any?, Any?) -> Any? 包装为
 * Java 的 BiConsumer<Any?, Any?> 接口使用
 */
class Function2BiConsumer(private val function: (Any?, Any?) -> Any?) : BiConsumer<Any?, Any?> {
    /**
     * Whatever the function returns is discarded, because BiConsumer returns nothing.
     */
    override fun accept(t: Any?, u: Any?) {
        function(t, u)
    }
}
