/*
 * Declares access to repo info records: single or batch lookup by hash, lookup by package, parent
 * package, service id and version, lists of all hashes, package names and service ids, plus
 * insert, update and delete.
 */
package app.repository.dao;

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoInfoDao {

    int delete(@NotNull RepoInfo repoInfo);
    int deleteByServiceId(String serviceId);
    @NotNull
    List<RepoInfo> getAllByPackageName(String packageName);
    @NotNull
    List<String> getAllHashes();
    List<String> getAllPackageNames();
    @Nullable
    List<String> getAllServiceIds();
    @Nullable
    RepoInfo getByHash(String hash);
    @Nullable
    List<RepoInfo> getByHashes(@NotNull List<String> hashes);
    List<RepoInfo> getByPackageName(String packageName);
    @Nullable
    List<RepoInfo> getByParentPackage(@NotNull String parentPackage);
    /**
     * Finds the record matching both a version code and a service id, or null when none matches.
     */
    @Nullable
    RepoInfo getByVersionAndServiceId(long versionCode, String serviceId);
    long insert(@NotNull RepoInfo repoInfo);
    int update(@NotNull RepoInfo repoInfo);
}
