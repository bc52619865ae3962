/*
 * Data-access contract for install records: lookups by hash, service id plus name, or url may
 * return null when nothing matches, list queries return non-null lists, an insert returns a long
 * id, and deletes and updates return an int.
 */
package app.install.dao;

import java.util.List;

import app.install.InstallInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InstallInfoDao {
    @Nullable
    InstallInfo getByHash(@NotNull String hash);

    int getCount();

    @Nullable
    InstallInfo getByServiceAndName(long serviceId, @NotNull String name);

    @Nullable
    InstallInfo getByUrl(@NotNull String url);

    @NotNull
    List<InstallInfo> getAllSorted();

    @NotNull
    List<InstallInfo> getAllRaw();

    @NotNull
    List<InstallInfo> getAllInstalled();

    long insertAndGetId(@NotNull InstallInfo installInfo);

    @NotNull
    List<InstallInfo> getByLastUsedSince(long minTime);

    int deleteRow(@NotNull InstallInfo info);

    int updateRow(@NotNull InstallInfo info);
}
