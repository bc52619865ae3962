/*
 * collect builds an r7.c_2 from the collector and current coroutine context, passes it to a, then
 * always calls its a().
 */
package q7

import kotlin.coroutines.coroutineContext

/**
 * 收集前用 [r7.c_2] 包装收集器，收集结束后释放.
 */
abstract class a_2<T> : b_2<T> {

    abstract suspend fun a(collector: c_2<T>)

    final override suspend fun collect(collector: c_2<T>) {
        val sceneCenter = r7.c_2(collector, coroutineContext)
        try {
            a(sceneCenter)
        } finally {
            sceneCenter.a()
        }
    }
}
