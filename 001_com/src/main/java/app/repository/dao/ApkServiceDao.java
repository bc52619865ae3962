/*
 * Declares batch access to apk service entities: bulk insert and update, deletion by package
 * names, lookup by ids, and raw Cursor queries.
 */
package app.repository.dao;

import android.database.Cursor;

import app.service.entity.ApkServiceEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ApkServiceDao {
    int deleteAll(@NotNull ArrayList<String> packageNames);

    List<ApkServiceEntity> getAllApkServices();

    @Nullable
    List<ApkServiceEntity> getByIds(@NotNull ArrayList<String> ids);

    @NotNull
    long[] insertAll(@NotNull List<ApkServiceEntity> list);

    /**
     * Cursor results may be null, so callers check before reading rows and close any cursor they
     * receive.
     */
    @Nullable
    Cursor queryAllCursor();

    @Nullable
    Cursor queryAllRows();

    @Nullable
    Cursor queryByKeys(@NotNull List<String> keys);

    int updateAll(@NotNull List<ApkServiceEntity> list);
}
