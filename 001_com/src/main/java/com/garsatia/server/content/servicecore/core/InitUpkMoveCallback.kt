/*
 * Adapts a suspending seedling lookup by service ids into a plain function value, so that
 * non-coroutine callers receive the found list directly.
 */
package com.garsatia.server.content.servicecore.core

import com.garsatia.server.content.discover.discover.SeedlingDiscoverUtils
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking

/**
 * UPK 迁移回调，阻塞等待查询结果
 */
class InitUpkMoveCallback : (List<String>) -> List<*> {
    override operator fun invoke(p1: List<String>): List<*> {
        // runBlocking holds the calling thread until the lookup returns its list.
        return runBlocking(EmptyCoroutineContext) { SeedlingDiscoverUtils.findSeedlingByServiceIds(p1) }
    }
}
