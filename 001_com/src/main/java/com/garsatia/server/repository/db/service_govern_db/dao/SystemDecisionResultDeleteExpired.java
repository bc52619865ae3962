/*
 * Shared Room statement that deletes system_decision_result rows only when createTime plus
 * expireTime*60000 and systemStartBootTime plus expireTime*60000 both fall below their two bound
 * values. Example: expireTime 2 adds 120000 to each.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SystemDecisionResultDeleteExpired extends SharedSQLiteStatement {
    public SystemDecisionResultDeleteExpired(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete from system_decision_result where expireTime*60000+createTime <? and expireTime*60000+systemStartBootTime < ?";
    }
}
