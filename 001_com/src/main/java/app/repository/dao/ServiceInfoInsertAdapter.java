/*
 * Supplies Room with the insert statement for service_info and binds a ServiceInfo, read through
 * its getters, into twelve placeholders in column order. Reference values are null-checked and
 * become NULL. serviceCategory, channelType and unPlatform are bound as numbers with no null
 * check. The Boolean supportActiveUpdate is first turned into an Integer so it can be stored as a
 * number.
 */
package app.repository.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo;

public final class ServiceInfoInsertAdapter extends EntityInsertionAdapter<ServiceInfo> {
  public ServiceInfoInsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR REPLACE overwrites a row that clashes on a unique or primary key, so inserting a service
    // again replaces its stored row.
    return "INSERT OR REPLACE INTO `service_info` (`serviceId`,`packageName`,`serviceCategory`,`channelType`,`supportActiveUpdate`,`minActiveUpdateInterval`,`supportType`,`subDomain`,`brandCode`,`unPlatform`,`supportFeatureControl`,`packageNameList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, ServiceInfo entity) {
    if (entity.getServiceId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getServiceId());
    }
    if (entity.getPackageName() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getPackageName());
    }
    statement.bindLong(3, (long)entity.getServiceCategory());
    statement.bindLong(4, (long)entity.getChannelType());
    // Three states map to three stored values: true gives 1, false gives 0, and null gives NULL,
    // so an absent value stays distinct from false.
    final Integer _tmp;
    if (entity.getSupportActiveUpdate() == null) {
      _tmp = null;
    } else {
      _tmp = entity.getSupportActiveUpdate() ? 1 : 0;
    }
    if (_tmp == null) {
      statement.bindNull(5);
    } else {
      statement.bindLong(5, (long)(_tmp));
    }
    if (entity.getMinActiveUpdateInterval() == null) {
      statement.bindNull(6);
    } else {
      statement.bindLong(6, (long)entity.getMinActiveUpdateInterval());
    }
    if (entity.getSupportType() == null) {
      statement.bindNull(7);
    } else {
      statement.bindLong(7, (long)entity.getSupportType());
    }
    if (entity.getSubDomain() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.getSubDomain());
    }
    if (entity.getBrandCode() == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.getBrandCode());
    }
    statement.bindLong(10, (long)entity.getUnPlatform());
    if (entity.getSupportFeatureControl() == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entity.getSupportFeatureControl());
    }
    // packageNameList is bound as one string, so whatever list it holds is kept in a single text
    // column.
    if (entity.getPackageNameList() == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, entity.getPackageNameList());
    }
  }
}
