package executor

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

class KeyedLockManager {
    private val locks = ConcurrentHashMap<String, ReentrantLock>()

    fun lock(key: String) {
        val lock = locks.computeIfAbsent(key) { ReentrantLock() }
        lock.lock()
    }

    fun unlock(key: String) {
        val lock = locks[key] ?: return
        // Unlocking from a thread that does not hold the lock is logged and ignored instead of
        // throwing.
        if (!lock.isHeldByCurrentThread) {
            LogUtils.e("can not allow to unlock key:$key")
            return
        }
        // The entry is removed while the lock is still held; a thread already waiting on this lock
        // object and a new caller, which creates a fresh lock, can then both proceed. A reentrant
        // holder's first unlock also drops the entry.
        locks.remove(key)
        lock.unlock()
    }
}
