/*
 * Wraps a two-argument Kotlin function as a ResultCallback so it can be passed where that callback
 * interface is expected.
 */
package garsatia.appplugin.groupcard

import callback.ResultCallback

import kotlin.jvm.internal.FunctionAdapter

/**
 * 分组服务回调接口适配器
 */
internal class GroupCardCallbackAdapter<T, U>(
    private val function: Function2<T, U, Unit>
) : ResultCallback<T, U>, FunctionAdapter {

    // 将回调转发给被包装的函数
    override fun onResult(
        code: T,
        bundle: U
    ) {
        function.invoke(code, bundle)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Two adapters are equal when they wrap the same function, even if they are different wrapper
     * instances, and hashCode uses the same delegate to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ResultCallback<*, *> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
