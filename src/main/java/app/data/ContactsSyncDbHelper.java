/*
 * Opens contactsSync.db at version 1 and hands table creation and upgrades to ContactsSyncSchema.
 * Callers share one static instance built on the application context.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsSyncDbHelper extends SQLiteOpenHelper {

	public static ContactsSyncDbHelper instance;

	public ContactsSyncDbHelper(Context context) {
		super(context, "contactsSync.db", null, 1);
	}

	/**
	 * First deletes every row from the sync tables, then closes the helper. Errors are swallowed,
	 * and instance stays set, so a later getWritableDatabase reopens the file.
	 */
	public static void closeContactsSyncDb(Context context) {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				ContactsSyncSchema.clearContactsSyncData(db);
				instance.close();
			} catch (Throwable ex) {
			}
		}
	}

	public static ContactsSyncDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsSyncDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ContactsSyncSchema.createContactsSyncTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ContactsSyncSchema.upgradeContactsSyncTables(db, oldVersion, newVersion);
	}

}
