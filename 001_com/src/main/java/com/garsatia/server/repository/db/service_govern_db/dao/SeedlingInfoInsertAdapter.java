/*
 * Stores a SeedlingInfo in seedling_info through Room. Room compiles the createQuery SQL once and
 * calls bind to fill its eight placeholders from the entity. INSERT OR REPLACE swaps out any
 * existing row that shares the new row's unique key. The placeholder order in bind must match the
 * column list.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo;

public final class SeedlingInfoInsertAdapter extends EntityInsertionAdapter<SeedlingInfo> {
    public SeedlingInfoInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * String fields are null-checked and stored as SQL NULL when missing, while size, cardType,
     * supportEntry and type are bound directly as longs.
     */
    @Override
    // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, SeedlingInfo seedlingInfo) {
        if (seedlingInfo.getServiceId() == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, seedlingInfo.getServiceId());
        }
        supportSqliteStatement.bindLong(2, seedlingInfo.getSize());
        supportSqliteStatement.bindLong(3, seedlingInfo.getCardType());
        supportSqliteStatement.bindLong(4, seedlingInfo.getSupportEntry());
        if (seedlingInfo.getSupportSize() == null) {
            supportSqliteStatement.bindNull(5);
        } else {
            supportSqliteStatement.bindString(5, seedlingInfo.getSupportSize());
        }
        // The app package is stored in the packageName column, and the card info further down goes
        // into full_card_info at position 8.
        if (seedlingInfo.getAppPackage() == null) {
            supportSqliteStatement.bindNull(6);
        } else {
            supportSqliteStatement.bindString(6, seedlingInfo.getAppPackage());
        }
        supportSqliteStatement.bindLong(7, seedlingInfo.getType());
        if (seedlingInfo.getCardInfo() == null) {
            supportSqliteStatement.bindNull(8);
        } else {
            supportSqliteStatement.bindString(8, seedlingInfo.getCardInfo());
        }
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `seedling_info` (`serviceId`,`size`,`cardType`,`supportEntry`,`supportSize`,`packageName`,`type`,`full_card_info`) VALUES (?,?,?,?,?,?,?,?)";
    }
}
