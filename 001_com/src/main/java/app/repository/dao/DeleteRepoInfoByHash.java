/*
 * Room adapter that deletes a repo_info row matched by hash, binding the hash taken from the given
 * entity rather than a raw argument.
 */
package app.repository.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class DeleteRepoInfoByHash extends EntityDeletionOrUpdateAdapter<RepoInfo> {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM `repo_info` WHERE `hash` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement stmt, RepoInfo entity) {
        // A null hash binds NULL, and because `hash` = NULL is never true in SQL, such an entity
        // deletes no rows.
        if (entity.getHash() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.getHash());
        }
    }

    public DeleteRepoInfoByHash(RoomDatabase database) {
        super(database);
    }
}
