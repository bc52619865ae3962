/*
 * Declares access to cached apk service entries: lookup by key, insert, and deletion of entries
 * expired relative to a given timestamp.
 */
package app.repository.dao;

import app.service.entity.ApkServiceCacheEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ApkServiceCacheDao {

    int deleteExpiredApkServiceCache(long timestamp);

    @Nullable
    ApkServiceCacheEntity getByKeyName(@NotNull String key);

    long insert(@NotNull ApkServiceCacheEntity entity);
}
