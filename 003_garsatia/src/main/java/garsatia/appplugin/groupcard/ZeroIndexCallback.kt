/*
 * Adapts a callback that takes one Int into a no-argument function that always passes 0.
 */
package garsatia.appplugin.groupcard

/**
 * 以参数0调用被包装的回调
 */
internal class ZeroIndexCallback(private val callback: Function1<Int, Unit>) : Function0<Unit> {

    override fun invoke() {
        invokeWithZeroIndex()
    }

    /**
     * 以参数0调用回调
     */
    fun invokeWithZeroIndex() {
        callback.invoke(0)
    }
}
