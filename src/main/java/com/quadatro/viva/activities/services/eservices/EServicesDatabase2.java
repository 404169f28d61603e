package com.quadatro.viva.activities.services.eservices;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteQuery;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EServicesDatabase2 extends EServicesLoader {
  public final RoomDatabase __db;

  public EServicesDatabase2(RoomDatabase __db) {
    this.__db = __db;
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  // super.loadAll runs between beginTransaction() and setTransactionSuccessful(). If it throws,
  // setTransactionSuccessful() is skipped and endTransaction() still runs.
  @Override
  public void loadAll() {
    __db.beginTransaction();
    try {
      super.loadAll();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first column of the first row as an int, or 0 when the query yields no rows.
  @Override
  protected int process(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();

    final Cursor _cursor = DBUtil.query(__db, query, false, null);
      try {
        final int _result;
        if(_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _cursor.close();
      }
  }
}
