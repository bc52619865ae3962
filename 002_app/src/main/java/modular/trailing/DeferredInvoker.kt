/*
 * Wraps a call to ModularTrailingProgressText.describeVisibility in a no-argument function object.
 * The two Ref.BooleanRef holders are passed themselves, not their values, so changes made to them
 * after construction reach the call.
 */
package modular.trailing

import kotlin.jvm.internal.Ref

class DeferredInvoker(
    @JvmField val owner: ModularTrailingProgressText,
    @JvmField val showLeftInit: Boolean,
    @JvmField val showCenterInit: Boolean,
    @JvmField val rightVisibleInit: Ref.BooleanRef,
    @JvmField val rightAsTextInit: Boolean,
    @JvmField val rightTextCanBindInit: Ref.BooleanRef,
) : () -> Any {
    override fun invoke(): Any {
        return ModularTrailingProgressText.describeVisibility(
            owner,
            showLeftInit,
            showCenterInit,
            rightVisibleInit,
            rightAsTextInit,
            rightTextCanBindInit,
        )
    }
}
