package app.repository.dao;

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo;

import java.util.List;


/**
 * Room DAO for repo_info; rows are looked up by hash, package, service id, parent package, or
 * version plus service id.
 */
public interface RepoInfoDao {

    int delete(RepoInfo repoInfo);
    int deleteByServiceId(String serviceId);
    List<RepoInfo> getAllByPackageName(String packageName);
    List<String> getAllHashes();
    List<String> getAllPackageNames();
    List<String> getAllServiceIds();
    RepoInfo getByHash(String hash);
    List<RepoInfo> getByHashes(List<String> hashes);
    List<RepoInfo> getByPackageName(String packageName);
    List<RepoInfo> getByParentPackage(String parentPackage);
    RepoInfo getByVersionAndServiceId(long versionCode, String serviceId);
    long insert(RepoInfo repoInfo);
    int update(RepoInfo repoInfo);
}
