/*
 * Room insertion adapter that writes a ServiceMapping as one service_mapping row and replaces any
 * row it conflicts with. Each boxed getter is checked for null, and a null value is bound as SQL
 * NULL.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceMapping;

public final class ServiceMappingInsertionAdapter extends EntityInsertionAdapter<ServiceMapping> {
    public ServiceMappingInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // The five placeholders follow this column order, which bind must keep.
        return "INSERT OR REPLACE INTO `service_mapping` (`action`,`subDomain`,`score`,`serviceCategory`,`channelType`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, ServiceMapping value) {
        // Each getter is called twice, once for the null test and once for the value.
        if (value.getAction() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getAction());
        }
        if (value.getSubDomain() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getSubDomain());
        }
        if (value.getScore() == null) {
            statement.bindNull(3);
        } else {
            // Score is passed through floatValue before it is widened to double, so the stored
            // value has float precision. Example: 0.1 is stored as about 0.10000000149.
            statement.bindDouble(3, value.getScore().floatValue());
        }
        if (value.getServiceCategory() == null) {
            statement.bindNull(4);
        } else {
            // Category and channel type are stored as integers through intValue.
            statement.bindLong(4, value.getServiceCategory().intValue());
        }
        if (value.getChannelType() == null) {
            statement.bindNull(5);
        } else {
            statement.bindLong(5, value.getChannelType().intValue());
        }
    }
}
