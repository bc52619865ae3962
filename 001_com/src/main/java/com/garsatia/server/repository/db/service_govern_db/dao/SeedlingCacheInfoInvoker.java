/*
 * Wraps a call to the interface's default updateCache in a Kotlin one-argument function, so code
 * that runs suspend work can invoke it with its Continuation.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class SeedlingCacheInfoInvoker implements Function1 {
    public final SeedlingCacheInfoDaoImpl dao;
    public final Map cache;

    public SeedlingCacheInfoInvoker(SeedlingCacheInfoDaoImpl dao, Map cache) {
        this.dao = dao;
        this.cache = cache;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        SeedlingCacheInfoDaoImpl seedlingCacheInfoDaoImpl = this.dao;
        Map map = this.cache;
        return SeedlingCacheInfoDao.DefaultImpls.updateCache(seedlingCacheInfoDaoImpl, map, (Continuation) obj);
    }
}
