package com.garsatia.server.content.servicedeploy.internal;

import app.service.entity.DownloadInfo;

import com.garsatia.server.connect.modle.MetaDataInfo;

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo;

import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class RepoInfoMapper {
    @Nullable
    public static final RepoInfo toRepoInfo(@Nullable DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            String hash = downloadInfo.hash;
            String serviceId = downloadInfo.serviceId;
            Long versionCode = downloadInfo.versionCode;
            String path = downloadInfo.path;
            // The literal 1 marks the package as main; the fields not known here stay null.
            return new RepoInfo(hash, "", serviceId, versionCode, path, null, null, null, 1, null, null, null, null, null, null);
        }
        return null;
    }

    /**
     * Stores a checked download in download_info and gives the repo entry it stands for (the old
     * one when the store fails).
     */
    @Nullable
    public static final RepoInfo toRepoInfo(MetaDataInfo metaDataInfo, File file) {
        AtomicReference<RepoInfo> repoInfo = new AtomicReference<>();
        new SaveDownloadUpkAction(repoInfo, file, metaDataInfo).invoke();
        return repoInfo.get();
    }
}
