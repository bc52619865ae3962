/*
 * Inserts a list of SeedlingCacheInfoById entities through the DAO's insertion adapter inside one
 * transaction and returns the long array it yields.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TransactionalInsertCallable implements Callable<long[]> {
    public final List $entities;
    public final ServiceCacheDaoImpl dao;

    public TransactionalInsertCallable(ServiceCacheDaoImpl serviceCacheDaoImpl, ArrayList arrayList) {
        this.dao = serviceCacheDaoImpl;
        this.$entities = arrayList;
    }

    @Override // java.util.concurrent.Callable
    public final long[] call() throws Exception {
        ServiceCacheDaoImpl serviceCacheDaoImpl = this.dao;
        RoomDatabase roomDatabase = serviceCacheDaoImpl.__db;
        roomDatabase.beginTransaction();
        try {
            long[] ids = serviceCacheDaoImpl.__insertionAdapterOfSeedlingCacheInfoById.insertAndReturnIdsArray(this.$entities);
            // The transaction is marked successful only after the insert returns; if the insert
            // throws, endTransaction rolls back, so no part of the list is kept.
            roomDatabase.setTransactionSuccessful();
            return ids;
        } finally {
            roomDatabase.endTransaction();
        }
    }
}
