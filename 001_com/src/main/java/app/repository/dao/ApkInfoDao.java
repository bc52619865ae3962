package app.repository.dao;

import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo;

import java.util.List;


/**
 * Room DAO for apk_info rows keyed by package name; single-row lookups return null when no row
 * matches.
 */
public interface ApkInfoDao {
    int deleteByPackageName(String packageName);

    List<ApkInfo> findAllByPackageName(String packageName);

    List<ApkInfo> getAll();

    ApkInfo getByPackageName(String packageName);

    long insert(ApkInfo apkInfo);

    int update(ApkInfo apkInfo);
}
