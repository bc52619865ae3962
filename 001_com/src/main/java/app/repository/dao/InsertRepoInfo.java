/*
 * Room insertion adapter that writes one RepoInfo into repo_info through its getters, binding
 * fifteen placeholders in the column order of its query, with hash first. UpdateRepoInfo binds the
 * same fifteen values in the same order, so a column added to one needs the same change in the
 * other.
 */
package app.repository.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class InsertRepoInfo extends EntityInsertionAdapter<RepoInfo> {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // OR REPLACE means an insert whose key clashes with an existing row replaces that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `repo_info` (`hash`,`packageName`,`serviceId`,`versionCode`,`path`,`signature`,`status`,`parentPackage`,`isMain`,`url`,`name`,`action`,`domain`,`platformVersion`,`supportEntry`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement stmt, RepoInfo entity) {
        RepoInfo entity2 = entity;
        // Each getter is called twice, once for the null test and once for the bind; a string
        // getter returning null writes SQL NULL.
        if (entity2.getHash() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity2.getHash());
        }
        if (entity2.getPackageName() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity2.getPackageName());
        }
        if (entity2.getServiceId() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, entity2.getServiceId());
        }
        // versionCode and platformVersion are nullable numbers: a null binds NULL, otherwise the
        // value goes straight into bindLong.
        if (entity2.getVersionCode() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindLong(4, entity2.getVersionCode());
        }
        if (entity2.getPath() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity2.getPath());
        }
        if (entity2.getSignature() == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, entity2.getSignature());
        }
        // status and supportEntry are also nullable and are bound through intValue(), so a present
        // value is stored as an integer.
        if (entity2.getStatus() == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindLong(7, entity2.getStatus().intValue());
        }
        if (entity2.getParentPackage() == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity2.getParentPackage());
        }
        // isMain has no null branch and is bound as a number.
        stmt.bindLong(9, entity2.isMain());
        if (entity2.getUrl() == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, entity2.getUrl());
        }
        if (entity2.getName() == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindString(11, entity2.getName());
        }
        if (entity2.getAction() == null) {
            stmt.bindNull(12);
        } else {
            stmt.bindString(12, entity2.getAction());
        }
        if (entity2.getDomain() == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, entity2.getDomain());
        }
        if (entity2.getPlatformVersion() == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindLong(14, entity2.getPlatformVersion());
        }
        if (entity2.getSupportEntry() == null) {
            stmt.bindNull(15);
        } else {
            stmt.bindLong(15, entity2.getSupportEntry().intValue());
        }
    }

    public InsertRepoInfo(RoomDatabase database) {
        super(database);
    }
}
