/*
 * Inserts a list of entities through a DAO's insertion adapter inside one database transaction and
 * returns the new row ids. It is a Callable so the work can run on an executor.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ServiceSwitchInsertCallable implements Callable<long[]> {
    public final SeedlingCacheInfoDaoImpl dao;
    public final List entities;

    public ServiceSwitchInsertCallable(SeedlingCacheInfoDaoImpl dao, ArrayList entities) {
        this.dao = dao;
        this.entities = entities;
    }

    @Override
    public final long[] call() throws Exception {
        this.dao.__db.beginTransaction();
        try {
            long[] ids = this.dao.__insertionAdapterOfSeedlingCacheInfo.insertAndReturnIdsArray(this.entities);
            // Success is marked only after every insert has returned. If any insert throws,
            // endTransaction in the finally block rolls all of them back.
            this.dao.__db.setTransactionSuccessful();
            return ids;
        } finally {
            this.dao.__db.endTransaction();
        }
    }
}
