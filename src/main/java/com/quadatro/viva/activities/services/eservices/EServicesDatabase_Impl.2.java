package com.quadatro.viva.activities.services.eservices;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import u1.x_2;

import w1.c_2;

import y1.j_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EServicesDatabase_Impl extends EServicesLoader {
  public final x_2 __db;

  public EServicesDatabase_Impl(x_2 __db) {
    this.__db = __db;
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  // super.performTransaction runs between e() and A(). If it throws, A() is skipped and i() still
  // runs.
  @Override
  public void performTransaction() {
    __db.e();
    try {
      super.performTransaction();
      __db.A();
    } finally {
      __db.i();
    }
  }

  // Returns the first column of the first row as an int, or 0 when the query yields no rows.
  @Override
  public int countByQuery(final j_2 query) {
    __db.d();

    final Cursor _cursor = c_2.b(__db, query, false, null);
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
