/*
 * Builds, rebuilds and empties the four tables of the contacts sync database. An upgrade from any
 * version drops all four tables and recreates them, so stored sync data is discarded, not carried
 * over. clearContactsSyncData, by contrast, keeps the tables and deletes only their rows.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;

public abstract class ContactsSyncSchema {
	public static void createContactsSyncTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE contacts_server_sync (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id "
				+ "INTEGER , server_id INTEGER , operation TEXT , property INTEGER , date INTEGER)");
		db.execSQL("CREATE TABLE contacts_device_sync (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "quadatro_raw_contact_id INTEGER , version INTEGER  , data_version INTEGER , phone_record_id "
				+ "INTEGER , quadatro_record_id INTEGER , csv INTEGER ,server_id INTEGER ,phone_raw_contact_id "
				+ "INTEGER)");

		db.execSQL("CREATE TABLE phone_sync (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_id "
				+ "INTEGER , contact_id INTEGER , data_version INTEGER)");
		db.execSQL("CREATE TABLE email_sync (_id INTEGER PRIMARY KEY AUTOINCREMENT, email_id "
				+ "INTEGER , contact_id INTEGER , data_version INTEGER)");
	}

	/**
	 * The version numbers do not change which steps run. Every upgrade ends with the same empty
	 * tables as a fresh install, because createContactsSyncTables runs after all four drops.
	 */
	public static void upgradeContactsSyncTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		new StringBuilder().append("Upgrading database from version ").append(oldVersion).append(" to ")
				.append(newVersion).append(", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS contacts_server_sync");
		db.execSQL("DROP TABLE IF EXISTS contacts_device_sync");
		db.execSQL("DROP TABLE IF EXISTS phone_sync");
		db.execSQL("DROP TABLE IF EXISTS email_sync");

		createContactsSyncTables(db);
	}

	public static void clearContactsSyncData(SQLiteDatabase db) {
		db.execSQL("DELETE FROM contacts_server_sync");
		db.execSQL("DELETE FROM contacts_device_sync");
		db.execSQL("DELETE FROM phone_sync");
		db.execSQL("DELETE FROM email_sync");
	}
}
