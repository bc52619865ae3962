package app.repository.dao;

import app.service.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;


/**
 * Download rows keyed by serviceId; updateDownload returns the number of rows changed.
 */
public interface DownloadDao {
    long insertDownload(DownloadInfo downloadInfo);

    void insertDownloads(List<DownloadInfo> downloads);

    int updateDownload(DownloadInfo downloadInfo);

    List<String> getDownloadServiceIds();

    /**
     * One row per id found; ids without a row are skipped.
     */
    List<DownloadInfo> getDownloadsByIds(List<String> serviceIds);

    /**
     * Returns null when no row matches both versionCode and serviceId.
     */
    DownloadInfo getDownloadByVersion(long versionCode, String serviceId);

    DownloadInfo getDownloadByServiceId(String serviceId);
}
