/*
 * Guards both pool operations with one shared lock, so acquire and release from different threads
 * cannot interleave their updates to size and elements.
 */
package app.pool2

class SynchronizedSimplePool<T : Any>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {
    @JvmField
    val lock: Any = Any()
    override fun release(instance: T): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }
}
