/*
 * Declares the storage operations on UpkEntity records: inserts and updates, lookups by service id
 * with version, by host package name or by pending state, and flagging records for later bulk
 * deletion.
 */
package app.upk.dao;

import com.garsatia.server.content.upkmanage.entity.UpkEntity;

import java.util.List;

import flow.DeferredActionCallback;

public interface UpkDao {
    void insert(UpkEntity application);

    void update(UpkEntity application);

    DeferredActionCallback<List<UpkEntity>> findAll();

    int deleteByServiceId(String serviceId);

    UpkEntity findByServiceIdAndVersion(String serviceId, int versionCode);

    List<String> getNeedDeleteDirectoryPaths();

    void markNeedDelete(String serviceId, int versionCode);

    void deleteNeedDeleted();

    UpkEntity findByHostPackageName(String hostPackageName);

    UpkEntity findPendingByServiceId(String serviceId);
}
