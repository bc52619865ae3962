/*
 * Fills OcsCacheHelper.cache once under the write lock of cacheLock. It queries host packages and
 * checks their permissions, retrying the check once if the first result is empty. Only a non-empty
 * result replaces the cache and sets initialized. An empty result leaves initialized false, so a
 * later call tries again. ReentrantReadWriteLock cannot upgrade a read hold to a write hold, so
 * read holds are released first and restored in the finally block. When started through loadCache,
 * call() runs on an executor thread, so the hold counts read are that thread's own.
 */
package com.garsatia.server.repository.util

import android.app.Application
import android.content.Context
import com.oplus.ums.card.middle.ocs.OcsLogMessageSupplier
import androidx.window.embedding.SchedulerTaskSupplier
import androidx.window.embedding.CacheTaskSupplier
import com.oplus.ums.common.logger.LogUtils2
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.Lock

class OcsCacheLoadTask(application: Application) :
    Callable<ConcurrentHashMap<String, OcsCacheHelper.CheckedPkgBean>> {

    val context: Context = application

    override fun call(): ConcurrentHashMap<String, OcsCacheHelper.CheckedPkgBean> {
        // 1. 释放当前线程可能持有的读锁
        val readLock: Lock = OcsCacheHelper.cacheLock.readLock()
        // 记录当前线程持有的读锁数量
        val readHoldCount: Int
        // 只有在当前线程没有持有写锁时才需要处理读锁
        if (OcsCacheHelper.cacheLock.writeHoldCount == 0) {
            readHoldCount = OcsCacheHelper.cacheLock.readHoldCount
            // 完全释放当前线程的读锁
            for (i in 0 until readHoldCount) {
                // Example: with two read holds, both are released here and relocked twice in
                // finally. Relocking happens before the write unlock, which the lock allows as a
                // downgrade.
                readLock.unlock()
            }
        } else {
            readHoldCount = 0
        }

        // 2. 获取写锁
        val writeLock: Lock = OcsCacheHelper.cacheLock.writeLock()
        writeLock.lock()
        try {
            if (OcsCacheHelper.initialized) {
                LogUtils2.logInfo(OcsCacheHelper.TAG, "OCSCache has been init")
            } else {
                // 3. 第一次权限检查
                val hostPackages = OcsCacheHelper.queryHostPackages(context)
                LogUtils2.logLazy(OcsCacheHelper.TAG, OcsLogMessageSupplier(hostPackages, 3))
                val permissionsResult = AtomicReference<List<OcsCacheHelper.CheckedPkgBean>?>()
                permissionsResult.set(
                    PackagePermissionChecker.checkPermissions(
                        context, hostPackages
                    )
                )
                LogUtils2.logLazy(OcsCacheHelper.TAG) { "check auth result: ${permissionsResult.get()}" }

                // 4. 如果结果为空，重试一次
                if (permissionsResult.get()!!.isEmpty()) {
                    LogUtils2.logLazy(OcsCacheHelper.TAG, SchedulerTaskSupplier(8))
                    permissionsResult.set(PackagePermissionChecker.checkPermissions(context, hostPackages))
                }
                val validResult = permissionsResult.get()!!

                // 5. 更新缓存
                if (validResult.isNotEmpty()) {
                    // The cache is cleared only when new results exist, so an empty check keeps
                    // the earlier entries.
                    OcsCacheHelper.cache.clear()
                    validResult.forEach { checkedPkgBean ->
                        OcsCacheHelper.cache[checkedPkgBean.pkgName] = checkedPkgBean
                    }
                    OcsCacheHelper.initialized = true
                } else {
                    LogUtils2.logLazy(OcsCacheHelper.TAG, CacheTaskSupplier(7))
                    OcsCacheHelper.initialized = false
                }
            }
            // Returns the shared live map, not a copy.
            return OcsCacheHelper.cache
        } finally {
            // 6. 重新获取之前持有的相同数量的读锁，然后释放写锁
            for (i in 0 until readHoldCount) {
                readLock.lock()
            }
            writeLock.unlock()
        }
    }
}
