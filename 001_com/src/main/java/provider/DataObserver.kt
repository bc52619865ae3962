/*
 * Three callbacks: a full data change, the all-disabled flag, and enable changes.
 */
package provider

/** 设置数据变化的观察者 */
interface DataObserver<D> {
    fun onDataChanged(data: List<D>)

    fun onAllDisabledChanged(isAllDisabled: Boolean)

    fun onEnableChanged(changed: List<D>, isAllDisabled: Boolean)
}
