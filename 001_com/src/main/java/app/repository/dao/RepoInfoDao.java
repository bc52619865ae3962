package app.repository.dao;

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Room DAO for repo_info; rows are looked up by hash, package, service id, parent package, or
 * version plus service id.
 */
public interface RepoInfoDao {

    int delete(@NotNull RepoInfo repoInfo);
    int deleteByServiceId(@NotNull String serviceId);
    @NotNull
    List<RepoInfo> getAllByPackageName(@NotNull String packageName);
    @NotNull
    List<String> getAllHashes();
    @NotNull
    List<String> getAllPackageNames();
    @Nullable
    List<String> getAllServiceIds();
    @Nullable
    RepoInfo getByHash(@NotNull String hash);
    @Nullable
    List<RepoInfo> getByHashes(@NotNull List<String> hashes);
    @NotNull
    List<RepoInfo> getByPackageName(@NotNull String packageName);
    @Nullable
    List<RepoInfo> getByParentPackage(@NotNull String parentPackage);
    @Nullable
    RepoInfo getByVersionAndServiceId(long versionCode, @NotNull String serviceId);
    long insert(@NotNull RepoInfo repoInfo);
    int update(@NotNull RepoInfo repoInfo);
}
