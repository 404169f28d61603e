/*
 * Defines the chat database's SQLite schema as static helpers that hold no state of their own.
 * createAllTables builds the ten tables of a fresh install in their latest shape. migrate brings
 * an older database forward by falling through one step per old version. Most migration steps add
 * one column with ALTER TABLE and swallow the SQLException, so a step whose column already exists
 * does not stop the later ones. clearAllTables empties every table but keeps its structure.
 * ChatLogDbHelper calls these from onCreate, onUpgrade and when chat data is cleared, always with
 * a writable database.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public abstract class ChatDbSchema {
	/**
	 * Creates every table directly at the latest schema, so a new install gets at once all the
	 * columns that migrate adds step by step. A column added in a new migration step must also be
	 * added to the matching statement here, or new installs will lack it.
	 */
	public static void createAllTables(SQLiteDatabase db) {

		// _id is AUTOINCREMENT, so ids of deleted messages are never handed out again. Rows
		// inserted without these values get these defaults: show_date 0, isprogrammedmessage 'F',
		// other_chat_id -1, scheduled_chat_duration -1 and scheduled_chat_start_date 0.
		db.execSQL("CREATE TABLE chat_log (_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "account_id INTEGER , " + "message_type INTEGER , " + "device_time_stamp TEXT , " + "message TEXT , "
				+ "direction INTEGER , " + "message_status INTEGER , " + "external_id INTEGER , " + "thumbnail BLOB , "
				+ "media_status INTEGER , " + "media_length INTEGER , " + "show_date INTEGER DEFAULT 0, "
				+ "source_id INTEGER , " + "message_location TEXT ," + "isprogrammedmessage TEXT DEFAULT 'F' ,"
				+ "broadcast_ids TEXT," + "extra_text TEXT," + "other_chat_id INTEGER DEFAULT -1 ,"
				+ "schedule_id INTEGER ," + "schedule_date TEXT ," + "media_duration INTEGER ," + "sending_type INTEGER ,"
				+ "extra_info TEXT ," + "Media_TEXT TEXT ," + "scheduled_chat_duration INTEGER DEFAULT -1 ," + "scheduled_chat_start_date INTEGER DEFAULT 0 ,"
				+ "is_favorite INTEGER " + ")");

		// _id is a plain INTEGER PRIMARY KEY, an alias of the rowid, so callers may supply their
		// own ids. Flag columns hold the text 'F' by default, not a number. profile_type's default
		// '1' is stored as the integer 1 through SQLite's INTEGER affinity.
		db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY, " 
				+ "raw_contact_id INTEGER , " + "account_name TEXT  , " + "relation_status INTEGER , " + "identifier TEXT , " + "personal_message TEXT , "
				+ "quadatro_id INTEGER , " + "photo_thumb BLOB  , " + "presence INTEGER DEFAULT 0 , " + "synced TEXT DEFAULT 'F', "
				+ "display_name TEXT, " + "isgroup TEXT DEFAULT 'F', " + "location TEXT ," + "vivapin TEXT, " + "ispublicgroup TEXT DEFAULT 'F', " 
				+ "custom_status INTEGER, " + "group_type INTEGER, " + "lookup_key TEXT DEFAULT ''," 
				+ "time_stamp TEXT DEFAULT ' ' ," +"last_poked TEXT, " + "profile_type INTEGER DEFAULT '1'," 
				+ "partner_id INTEGER, " + "partner_name TEXT " +")");

		// The NOT NULL constraint makes an insert without a PERSONAL_MESSAGE value fail.
		db.execSQL("CREATE TABLE personal_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, PERSONAL_MESSAGE " + "TEXT NOT NULL)");
		// The composite key allows one row per pair of _id and account_id, so inserting the same
		// pair twice fails on the constraint.
		db.execSQL("CREATE TABLE group_contacts (_id INTEGER , account_id INTEGER ," + "status INTEGER , "
				+ "PRIMARY KEY ( _id , account_id )) ");
		// Same statement as createUpdatesTable, including the object and status columns that cases
		// 21 and 22 of migrate add to older databases.
		db.execSQL("CREATE TABLE updates (_id INTEGER PRIMARY KEY , " +
				"account_id INTEGER ," +
				"updates_type INTEGER ," +
				"updates_date TEXT ," +
				"updates_message TEXT ," +
				"updates_object_type INTEGER DEFAULT '0' ," +
				"updates_object_id INTEGER DEFAULT '0' ," +
				"updates_status INTEGER DEFAULT '0' )");

		// rebuildConversations fills this with one row per account_id: message_id points at a
		// chat_log row, and conversation_type is 1 or 0.
		db.execSQL("CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "account_id INTEGER ," + "message_id INTEGER ," + "conversation_type INTEGER ,"
				+ "conversation_subject TEXT )");
		// Same column list as the viva_events statements in rebuildConversations and
		// recreateVivaEventsAndInvitations; the three must stay identical.
		db.execSQL("CREATE TABLE viva_events (_id INTEGER PRIMARY KEY , type_id INTEGER ,"
				+ "name TEXT ," + "start_time TEXT ," + "end_time TEXT ," + "is_active TEXT ," + "status TEXT ,"
				+ "description TEXT ," + "attachement TEXT ," + "client_status TEXT ," + "subscription_fees TEXT ,"
				+ "client_subscribed TEXT DEFAULT 'F' ," + "enable_notification TEXT DEFAULT 'T' ,"
				+ "product_id INTEGER ," + "earning_points TEXT )");
		// IF NOT EXISTS makes this a no-op when invitations is already present, whereas the plain
		// CREATE TABLE statements around it throw in that case.
		db.execSQL("CREATE TABLE IF NOT EXISTS invitations (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "account_id INTEGER ," + "invitation_type INTEGER ," + "direction INTEGER ,"
				+ "invitation_id INTEGER ," + "invitation_body TEXT ," + "invitation_date TEXT ,"
				+ "status INTEGER DEFAULT 1," + "invitation_thumb BLOB " + ")");
		
		// recent calls
		db.execSQL("CREATE TABLE recentCalls(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"userId TEXT NOT NULL, date INTEGER NOT NULL, " +
			"duration INTEGER NOT NULL, status INTEGER NOT NULL, " +
			"statusAckValue INTEGER DEFAULT 0, SessionId TEXT );");

		// Created through the shared helper, so new installs and case 31 of migrate get the same
		// columns. Its IF NOT EXISTS makes a repeated call harmless.
		createTransactionsTable(db);
	}

	/**
	 * Cases fall through, so an old version of 25 runs steps 25 to 31. The helper passes 32, one
	 * above the last case. The next schema change needs a case 32 here and a version bump to 33 in
	 * the helper.
	 */
	public static void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases fall through so every step after the old version is applied in order
		switch (oldVersion) {
			case 1:
				addMessageLocationColumn(db);
			case 2:
				addIsPublicGroupColumn(db);
			case 3:
				addIsProgrammedMessageColumn(db);
			case 4:
				addBroadcastIdsColumn(db);
			case 5:
				addCustomStatusColumn(db);
			case 6:
				createUpdatesTable(db);
			// Case 6 creates updates with all of its later columns, so the ALTERs of cases 21 and
			// 22 then fail and are swallowed.
			case 7:
				addGroupTypeColumn(db);
			case 8:
				addExtraTextColumn(db);
			case 9:
				addTimeStampColumn(db);
			case 10:
				addOtherChatIdColumn(db);
			case 11:
				createConversationsTable(db);
			// Besides filling conversations, this step drops and recreates viva_events, so any
			// rows in it are lost.
			case 12:
				rebuildConversations(db);
			// Drops viva_events and invitations again, so their rows do not survive an upgrade
			// from version 13 or lower.
			case 13:
				recreateVivaEventsAndInvitations(db);
			case 14:
				addInvitationStatusColumn(db);
			case 15:
				addLookupKeyColumn(db);
			case 16:
				addLastPokedColumn(db);
			case 17:
				addProfileColumns(db);
			case 18:
				addVivaSubscriptionColumns(db);
			case 19:
				addVivaNotificationColumns(db);
			case 20:
				addEarningPointsColumn(db);
			case 21:
				addUpdatesObjectTypeColumn(db);
			case 22:
				addUpdatesObjectColumns(db);
			// recentCalls is created with SessionId already, so the ALTER in case 24 fails and is
			// swallowed.
			case 23:
				createRecentCallsTable(db);
			case 24:
				addSessionIdColumn(db);
			case 25:
				addScheduleColumns(db);
			case 26:
				addMediaDurationColumn(db);
			case 27: 
				addSendingColumns(db); 
			case 28:
				addMediaTextColumn(db);
			case 29:
				addScheduledChatColumns(db);
			case 30:
				addIsFavoriteColumn(db);
			case 31:
				createTransactionsTable(db);
		}
	}

	/**
	 * Deletes rows only. Tables, columns and AUTOINCREMENT counters stay, so new chat_log,
	 * personal_message, conversations, invitations and recentCalls ids continue after the old
	 * maximum.
	 */
	public static void clearAllTables(SQLiteDatabase db) {
		db.execSQL("DELETE FROM chat_log");
		db.execSQL("DELETE FROM accounts");
		db.execSQL("DELETE FROM personal_message");
		db.execSQL("DELETE FROM group_contacts");
		db.execSQL("DELETE FROM updates");
		db.execSQL("DELETE FROM conversations");
		db.execSQL("DELETE FROM viva_events");
		db.execSQL("DELETE FROM invitations");
		db.execSQL("DELETE FROM recentCalls");
		db.execSQL("DELETE FROM transactions");
	}

	public static void addMessageLocationColumn(SQLiteDatabase db) {
		// Android raises an SQLException when chat_log already has message_location. The catch
		// swallows it, so the fall-through in migrate goes on to the next step. The other
		// single-column helpers follow the same pattern.
		try {
			db.execSQL("ALTER TABLE chat_log ADD COLUMN message_location TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addIsPublicGroupColumn(SQLiteDatabase db) {
		try {
			// SQLite gives existing accounts rows the default, so they read 'F' for ispublicgroup
			// after this step.
			db.execSQL("ALTER TABLE accounts ADD COLUMN ispublicgroup TEXT DEFAULT 'F' ");
		} catch (SQLException ex) {
			ex.getMessage();
		}

	}

	public static void addIsProgrammedMessageColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE chat_log ADD COLUMN isprogrammedmessage TEXT DEFAULT 'F' ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addBroadcastIdsColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE chat_log ADD COLUMN broadcast_ids TEXT ");

		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addCustomStatusColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE accounts ADD COLUMN custom_status INTEGER ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void createUpdatesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE updates (_id INTEGER PRIMARY KEY , " +
				"account_id INTEGER ," +
				"updates_type INTEGER ," +
				"updates_date TEXT ," +
				"updates_message TEXT ," +
				"updates_object_type INTEGER DEFAULT '0' ," +
				"updates_object_id INTEGER DEFAULT '0' ," +
				"updates_status INTEGER DEFAULT '0' )");
	}

	public static void addGroupTypeColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE accounts ADD COLUMN group_type INTEGER ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addExtraTextColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE chat_log ADD COLUMN extra_text TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addTimeStampColumn(SQLiteDatabase db) {
		try {
			// The default is a single space, the same as in createAllTables, and existing rows
			// read it after the ALTER.
			db.execSQL("ALTER TABLE accounts ADD COLUMN time_stamp TEXT DEFAULT ' '");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addOtherChatIdColumn(SQLiteDatabase db) {
		try {
			// Existing chat_log rows read -1 for other_chat_id afterwards, matching the default of
			// new installs.
			db.execSQL("ALTER TABLE chat_log ADD COLUMN other_chat_id INTEGER DEFAULT -1");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	/**
	 * Creates an empty conversations table; case 12 of migrate, which runs right after it, fills
	 * it from chat_log.
	 */
	public static void createConversationsTable(SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"account_id INTEGER ," +
						"message_id INTEGER ," +
						"conversation_type INTEGER ," +
						"conversation_subject TEXT )");

	}

	/**
	 * Replaces viva_events with a fresh empty table and creates invitations if it is absent. It
	 * then derives one conversations entry per account from chat_log, updating an existing entry
	 * or inserting a new one.
	 */
	public static void rebuildConversations(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS viva_events");
		db.execSQL("CREATE TABLE viva_events (_id INTEGER PRIMARY KEY , type_id INTEGER ," +
				"name TEXT ," +
				"start_time TEXT ," +
				"end_time TEXT ," +
				"is_active TEXT ," +
				"status TEXT ," +
				"description TEXT ," +
				"attachement TEXT ," +
				"client_status TEXT ," +
				"subscription_fees TEXT ," +
				"client_subscribed TEXT DEFAULT 'F' ," +
				"enable_notification TEXT DEFAULT 'T' ," +
				"product_id INTEGER ," +
				"earning_points TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS invitations (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"account_id INTEGER ," +
				"invitation_type INTEGER ," +
				"direction INTEGER ," +
				"invitation_id INTEGER ," +
				"invitation_body TEXT ," +
				"invitation_date TEXT ," +
				"status INTEGER DEFAULT 1," +
				"invitation_thumb BLOB " +
				")");
		// GROUP BY gives one row per account_id. The loop reads columns by position: 0 _id, 1
		// account_id, 2 source_id, 3 message_type.
		Cursor conCur = db.rawQuery("SELECT _id,account_id , " +
				"source_id , " +
				"message_type FROM chat_log " +
				"GROUP BY ( account_id) " +
				"ORDER BY device_time_stamp DESC", null);
		// One ContentValues is reused for every row and cleared at the end of each pass, so keys
		// set for one account never reach the next update or insert.
		ContentValues values = new ContentValues();
		while(conCur.moveToNext()){
			// Accounts whose grouped row has message_type 25 get no conversations entry.
			if(conCur.getInt(3)!=25){
				Cursor cr = db.query("conversations", new String[]{"account_id"}, "account_id = ?", new String[]{String.valueOf(conCur.getLong(1))}, null, null, null, null);
				// For an account that already has a conversation, only message_id is changed to
				// this chat_log row; account_id and conversation_type stay as they were.
				if(cr.getCount()>0){
					values.put("message_id", conCur.getLong(0));
					db.update("conversations", values, "account_id = ?", new String[]{String.valueOf(conCur.getLong(1))});
				}else{
					values.put("account_id", conCur.getLong(1));
					values.put("message_id", conCur.getLong(0));
					// conversation_type is 1 when source_id is positive and 0 otherwise: source_id
					// 7 gives 1, and 0 or -3 gives 0.
					if(conCur.getLong(2)>0)
						values.put("conversation_type" , 1);
					else
						values.put("conversation_type" , 0);
					db.insert("conversations", null, values);
				}
				// Each lookup cursor is closed inside the loop, so one is released before the next
				// account is queried.
				cr.close();
			}
			values.clear();
		}
		conCur.close();
	}

	/**
	 * Drops and recreates both tables, so every viva_events and invitations row is lost.
	 * invitations comes back already holding the status column that case 14 then tries to add.
	 */
	public static void recreateVivaEventsAndInvitations(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS viva_events");
		db.execSQL("DROP TABLE IF EXISTS invitations");
		db.execSQL("CREATE TABLE viva_events (_id INTEGER PRIMARY KEY , type_id INTEGER ," +
				"name TEXT ," +
				"start_time TEXT ," +
				"end_time TEXT ," +
				"is_active TEXT ," +
				"status TEXT ," +
				"description TEXT ," +
				"attachement TEXT ," +
				"client_status TEXT ," +
				"subscription_fees TEXT ," +
				"client_subscribed TEXT DEFAULT 'F' ," +
				"enable_notification TEXT DEFAULT 'T' ," +
				"product_id INTEGER ," +
				"earning_points TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS invitations (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"account_id INTEGER ," +
				"invitation_type INTEGER ," +
				"direction INTEGER ," +
				"invitation_id INTEGER ," +
				"invitation_body TEXT ," +
				"invitation_date TEXT ," +
				"status INTEGER DEFAULT 1," +
				"invitation_thumb BLOB " +
				")");
	}

	/**
	 * Catches Throwable and does nothing, so any failure here is ignored, including the duplicate
	 * status column left by case 13.
	 */
	public static void addInvitationStatusColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE invitations ADD COLUMN status INTEGER DEFAULT 1");
		} catch (Throwable ex) {
		}
	}

	public static void addLookupKeyColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE accounts ADD COLUMN lookup_key TEXT DEFAULT ''");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addLastPokedColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE accounts ADD COLUMN last_poked TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	/**
	 * Each ALTER has its own try, so a column that already exists does not keep the other two from
	 * being added.
	 */
	public static void addProfileColumns(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE accounts ADD COLUMN profile_type INTEGER DEFAULT 1");
		} catch (SQLException ex) {
			ex.getMessage();
		}
		try {
			db.execSQL("ALTER TABLE accounts ADD COLUMN partner_id INTEGER ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
		try {
			db.execSQL("ALTER TABLE accounts ADD COLUMN partner_name TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addVivaSubscriptionColumns(SQLiteDatabase db) {

		try {
			// Separate try blocks let client_subscribed be added even when subscription_fees
			// already exists.
			db.execSQL("ALTER TABLE viva_events ADD COLUMN subscription_fees TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
		try {
			db.execSQL("ALTER TABLE viva_events ADD COLUMN client_subscribed TEXT DEFAULT 'F' ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addVivaNotificationColumns(SQLiteDatabase db) {

		try {
			db.execSQL("ALTER TABLE viva_events ADD COLUMN enable_notification TEXT DEFAULT 'T' ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
		try {
			db.execSQL("ALTER TABLE viva_events ADD COLUMN product_id INTEGER ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addEarningPointsColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE viva_events ADD COLUMN earning_points TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addUpdatesObjectTypeColumn(SQLiteDatabase db) {
		try {
			// The default is the text '0', stored as the integer 0 through the column's INTEGER
			// affinity; existing rows read it after the ALTER.
			db.execSQL("ALTER TABLE updates ADD COLUMN updates_object_type INTEGER DEFAULT '0'");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addUpdatesObjectColumns(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE updates ADD COLUMN updates_object_id INTEGER DEFAULT '0'");
		} catch (SQLException ex) {
			ex.getMessage();
		}
		try {
			db.execSQL("ALTER TABLE updates ADD COLUMN updates_status INTEGER DEFAULT '0'");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	/**
	 * userId, date, duration and status are NOT NULL, so every insert must supply them;
	 * statusAckValue defaults to 0.
	 */
	public static void createRecentCallsTable(SQLiteDatabase db) {
		// recent calls
		db.execSQL("CREATE TABLE recentCalls(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"userId TEXT NOT NULL, date INTEGER NOT NULL, " +
				"duration INTEGER NOT NULL, status INTEGER NOT NULL, " +
				"statusAckValue INTEGER DEFAULT 0, SessionId TEXT );");
	}

	public static void addSessionIdColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE recentCalls ADD COLUMN SessionId  TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addIsFavoriteColumn(SQLiteDatabase db) {
		try {
			// Existing chat_log rows read is_favorite as 0 after this step.
			db.execSQL("ALTER TABLE chat_log ADD COLUMN is_favorite INTEGER DEFAULT 0;");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	/**
	 * Two try blocks, so schedule_date is still added when schedule_id already exists.
	 */
	public static void addScheduleColumns(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE chat_log ADD COLUMN schedule_id INTEGER ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
		
		try {
			db.execSQL("ALTER TABLE chat_log ADD COLUMN schedule_date TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}
	public static void addMediaDurationColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE chat_log ADD COLUMN media_duration INTEGER ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addSendingColumns(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE chat_log ADD COLUMN sending_type INTEGER ");
			db.execSQL("ALTER TABLE chat_log ADD COLUMN extra_info TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addMediaTextColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE chat_log ADD COLUMN Media_TEXT TEXT ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	public static void addScheduledChatColumns(SQLiteDatabase db) {
		try {
			// The defaults -1 and 0 match the ones createAllTables gives these columns.
			db.execSQL("ALTER TABLE chat_log ADD COLUMN scheduled_chat_duration INTEGER DEFAULT -1 ");
			db.execSQL("ALTER TABLE chat_log ADD COLUMN scheduled_chat_start_date INTEGER DEFAULT 0 ");
		} catch (SQLException ex) {
			ex.getMessage();
		}
	}

	/**
	 * The column order is the one ChatRepository reads back by position (0 to 12, status last).
	 */
	public static void createTransactionsTable(SQLiteDatabase db) {
		// IF NOT EXISTS lets both createAllTables and case 31 of migrate call this. _id has no
		// AUTOINCREMENT, so it is the rowid and may be supplied by the caller; status defaults to
		// 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS transactions (_id INTEGER PRIMARY KEY , " +
				"product_name TEXT ," + "quantity INTEGER ," + "price REAL ," + "total REAL ," +
				"item_serial TEXT ," + "item_pin TEXT ," + "expiry_date TEXT ," + "service INTEGER ," +
				"mobile_number TEXT ," + "transaction_date INTEGER ," + "received_points REAL ," +
				"status INTEGER DEFAULT 0 ," + "description TEXT )");
	}
}
