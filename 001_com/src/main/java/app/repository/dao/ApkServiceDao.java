package app.repository.dao;

import android.database.Cursor;

import app.service.entity.ApkServiceEntity;

import java.util.ArrayList;
import java.util.List;


/**
 * Room DAO for apk_service rows, with bulk insert, update and delete plus raw Cursor queries.
 */
public interface ApkServiceDao {
    int deleteAll(ArrayList<String> packageNames);

    List<ApkServiceEntity> getAllApkServices();

    List<ApkServiceEntity> getByIds(ArrayList<String> ids);

    long[] insertAll(List<ApkServiceEntity> list);

    /**
     * The returned Cursor must be closed by the caller.
     */
    Cursor queryAllCursor();

    Cursor queryAllRows();

    Cursor queryByKeys(List<String> keys);

    int updateAll(List<ApkServiceEntity> list);
}
