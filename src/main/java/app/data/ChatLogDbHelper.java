/*
 * Opens chatlog.db at schema version 32 through SQLiteOpenHelper, which calls onCreate for a new
 * file and onUpgrade for an older one; both hand the work to ChatDbSchema. Callers share one
 * static instance built on the application context. getDatabase caches the writable handle and
 * reopens it after closeDatabase or clearChatLogData has closed it.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatLogDbHelper extends SQLiteOpenHelper {

	public static ChatLogDbHelper instance;
	public SQLiteDatabase database;

	public ChatLogDbHelper(Context context) {
		super(context, "chatlog.db", null, 32);
	}

	/**
	 * Acts only when a singleton exists: it closes the cached handle and puts a new helper in its
	 * place, so the next getDatabase opens a new connection.
	 */
	public static void resetInstance(Context context) {
		if (instance != null) {
			instance.closeDatabase();
			instance = new ChatLogDbHelper(context.getApplicationContext());
		}
	}

	public static void clearChatLogData(Context context) {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				ChatDbSchema.clearAllTables(db);
				instance.close();
			} catch (Throwable ex) {
			}
		}
	}

	public static synchronized ChatLogDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ChatLogDbHelper(context.getApplicationContext());
		}

		return instance;
	}

	public synchronized void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ChatDbSchema.createAllTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ChatDbSchema.migrate(db, oldVersion ,newVersion);
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = this.getWritableDatabase();
		}
		return database;
	}
}
