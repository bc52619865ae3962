/*
 * A provider over one required store: update writes to the store and notifyDataChanged passes the
 * data to each observer.
 */
package provider

import storage.DataStorage
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 基于一个存储的设置提供者：更新写入存储，数据变化时通知观察者
 */
abstract class BaseProvider<K, D>(store: DataStorage<K, D>?) : SettingsProvider<K, D> {

    /**
     * Throws IllegalArgumentException at construction when the store is null.
     */
    val storage: DataStorage<K, D> = requireNotNull(store) { "storage is required" }

    val observers = CopyOnWriteArrayList<DataObserver<D>>()

    override fun update(data: D): Boolean = storage.update(data)

    override fun addObserver(observer: DataObserver<D>) {
        observers.addIfAbsent(observer)
    }

    override fun removeObserver(observer: DataObserver<D>) {
        observers.remove(observer)
    }

    open fun notifyDataChanged(data: List<D>) {
        // An observer that throws is skipped, so the remaining observers still get the list.
        observers.forEach { observer ->
            runCatching { observer.onDataChanged(data) }
        }
    }
}
