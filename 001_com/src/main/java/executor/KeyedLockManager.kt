package executor

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

class KeyedLockManager {
    private val locks = ConcurrentHashMap<String, ReentrantLock>()

    fun lock(key: String) {
        while (true) {
            val lock = locks.computeIfAbsent(key) { ReentrantLock() }
            lock.lock()
            if (locks[key] === lock) return
            lock.unlock()
        }
    }

    fun unlock(key: String) {
        val lock = locks[key] ?: return
        // Unlocking from a thread that does not hold the lock is logged and ignored instead of
        // throwing.
        if (!lock.isHeldByCurrentThread) {
            LogUtils.e("can not allow to unlock key:$key")
            return
        }
        // The entry is removed on the outermost unlock while the lock is still held; a thread that
        // then acquires this stale lock object releases it and retries with the current entry.
        if (lock.holdCount == 1) locks.remove(key, lock)
        lock.unlock()
    }
}
