/*
 * Supplies Room with the insert statement for card_info and binds a CardInfo2 into its 27
 * placeholders. Indices 1 to 23 follow the card's own fields in the column order of the SQL.
 * Indices 24 to 27 come from the nested Group, flattened into four columns. Nullable reference
 * fields become NULL, while primitive fields are bound as numbers with no null check.
 */
package app.repository.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.service.entity.CardInfo2;
import app.service.entity.Group;

/**
 * {@link app.service.entity.CardInfo2}的insert Sql语句
 */
public final class CardInfoInsertAdapter extends EntityInsertionAdapter<CardInfo2> {
  public CardInfoInsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR REPLACE deletes a row that clashes on a unique or primary key and writes this card in its
    // place, so re-inserting the same card overwrites it rather than failing. The column list and
    // the bind indices must stay in the same order.
    return "INSERT OR REPLACE INTO `card_info` (`serviceId`,`size`,`name`,`preview`,`darkPreview`,`desc`,`orderInGroup`,`packageName`,`componentName`,`category`,`displayArea`,`loadingIcon`,`loadingBgIcon`,`defaultSubscribed`,`canSubscribed`,`minHostVersion`,`timestamp`,`loadFailImage`,`loadFailDp`,`skeletonDarkImage`,`skeletonImage`,`settingUrl`,`settingUrlFluid`,`groupId`,`groupTitle`,`groupIcon`,`groupOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, CardInfo2 entity) {
    if (entity.serviceId == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.serviceId);
    }
    // size, orderInGroup and category are bound straight from primitives, widened to long, so this
    // path never stores NULL in those columns.
    statement.bindLong(2, (long)entity.size);
    if (entity.name == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.name);
    }
    if (entity.preview == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.preview);
    }
    if (entity.darkPreview == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.darkPreview);
    }
    if (entity.desc == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.desc);
    }
    statement.bindLong(7, (long)entity.orderInGroup);
    if (entity.packageName == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.packageName);
    }
    if (entity.componentName == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.componentName);
    }
    statement.bindLong(10, (long)entity.category);
    // displayArea is numeric yet null-checked, unlike category, so it is a boxed value that may be
    // absent.
    if (entity.displayArea == null) {
      statement.bindNull(11);
    } else {
      statement.bindLong(11, (long)entity.displayArea);
    }
    if (entity.loadingIcon == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, entity.loadingIcon);
    }
    if (entity.loadingBgIcon == null) {
      statement.bindNull(13);
    } else {
      statement.bindString(13, entity.loadingBgIcon);
    }
    // Both subscription flags and timestamp are bound as integers with no null check.
    statement.bindLong(14, entity.defaultSubscribed);
    statement.bindLong(15, entity.canSubscribed);
    if (entity.minHostVersion == null) {
      statement.bindNull(16);
    } else {
      statement.bindLong(16, entity.minHostVersion);
    }
    statement.bindLong(17, entity.timestamp);
    if (entity.loadFailImage == null) {
      statement.bindNull(18);
    } else {
      statement.bindString(18, entity.loadFailImage);
    }
    if (entity.loadFailDp == null) {
      statement.bindNull(19);
    } else {
      statement.bindString(19, entity.loadFailDp);
    }
    if (entity.skeletonDarkImage == null) {
      statement.bindNull(20);
    } else {
      statement.bindString(20, entity.skeletonDarkImage);
    }
    if (entity.skeletonImage == null) {
      statement.bindNull(21);
    } else {
      statement.bindString(21, entity.skeletonImage);
    }
    if (entity.settingUrl == null) {
      statement.bindNull(22);
    } else {
      statement.bindString(22, entity.settingUrl);
    }
    if (entity.settingUrlFluid == null) {
      statement.bindNull(23);
    } else {
      statement.bindString(23, entity.settingUrlFluid);
    }
    // The group is read once into a local. When it is present, each of its three nullable members
    // is checked on its own, and groupOrder is always bound as a number.
    final Group _tmpGroup = entity.group;
    if (_tmpGroup != null) {
      if (_tmpGroup.groupId == null) {
        statement.bindNull(24);
      } else {
        statement.bindLong(24, (long)_tmpGroup.groupId);
      }
      if (_tmpGroup.groupTitle == null) {
        statement.bindNull(25);
      } else {
        statement.bindString(25, _tmpGroup.groupTitle);
      }
      if (_tmpGroup.groupIcon == null) {
        statement.bindNull(26);
      } else {
        statement.bindString(26, _tmpGroup.groupIcon);
      }
      statement.bindLong(27, (long)_tmpGroup.groupOrder);
    } else {
      // With no group, all four group columns are NULL, including groupOrder, which is never NULL
      // when a group exists.
      statement.bindNull(24);
      statement.bindNull(25);
      statement.bindNull(26);
      statement.bindNull(27);
    }
  }
}
