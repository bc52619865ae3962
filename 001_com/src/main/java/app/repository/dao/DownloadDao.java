/*
 * Declares the DownloadInfo operations: single and bulk insert, update, and a list of stored
 * service ids. Lookups go by several ids, by one id, or by version code together with an id, and
 * the two single-row lookups may return null.
 */
package app.repository.dao;

import app.service.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DownloadDao {
    long insertDownload(@NotNull DownloadInfo downloadInfo);

    void insertDownloads(@NotNull List<DownloadInfo> downloads);

    int updateDownload(@NotNull DownloadInfo downloadInfo);

    @NotNull
    List<String> getDownloadServiceIds();

    @NotNull
    List<DownloadInfo> getDownloadsByIds(@NotNull ArrayList<String> serviceIds);

    @Nullable
    DownloadInfo getDownloadByVersion(long versionCode, @NotNull String serviceId);

    @Nullable
    DownloadInfo getDownloadByServiceId(@NotNull String serviceId);
}
