package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

/**
 * Placeholder numbers in bind must match the column order in createQuery; reordering either one
 * silently writes values into the wrong columns.
 */
public final class CacheDataInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(q3.g_2 statement, Object entity) {
        CacheDataEntity cacheDataEntity = (CacheDataEntity) entity;
        statement.d0(1, cacheDataEntity.cardIndex);
        statement.d0(2, cacheDataEntity.cardType);
        statement.d0(3, cacheDataEntity.hostId);
        // The blob goes in last, as column four; the three integers before it form the row key.
        statement.f0(4, cacheDataEntity.uiData);
    }

    public CacheDataInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // INSERT OR REPLACE means inserting an existing key overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `CacheDataEntity` (`cardIndex`,`cardType`,`hostId`,`uiData`) VALUES (?,?,?,?)";
    }
}
