/*
 * Declares the operations on apk info records, all keyed by package name: fetch one or every
 * matching record, list all records, insert, update, and delete by package name.
 */
package app.repository.dao;

import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ApkInfoDao {
    int deleteByPackageName(@NotNull String packageName);

    @NotNull
    List<ApkInfo> findAllByPackageName(@NotNull String packageName);

    @NotNull
    List<ApkInfo> getAll();

    @Nullable
    ApkInfo getByPackageName(@NotNull String packageName);

    long insert(@NotNull ApkInfo apkInfo);

    int update(@NotNull ApkInfo apkInfo);
}
