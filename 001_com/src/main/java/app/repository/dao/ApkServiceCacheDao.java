package app.repository.dao;

import app.service.entity.ApkServiceCacheEntity;


/**
 * Room DAO for cached APK service entries, looked up by key name and pruned by timestamp.
 */
public interface ApkServiceCacheDao {

    int deleteOlderThan(long timestamp);

    ApkServiceCacheEntity getByKeyName(String key);

    long insert(ApkServiceCacheEntity entity);
}
