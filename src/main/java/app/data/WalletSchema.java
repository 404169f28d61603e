/*
 * Defines the wallets table, whose text flags default to 'F', and the steps that create, migrate
 * and empty it. migrateWallets drops and recreates the table for any old version from 1 to 11,
 * which discards its rows. It leaves version 12 and above untouched. clearWallets deletes rows but
 * keeps the table.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;

public abstract class WalletSchema {
	/**
	 * A plain CREATE TABLE, so it throws if wallets already exists. recreateWalletsTable drops the
	 * table first and repeats this column list, which must stay identical.
	 */
	public static void createWalletsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE wallets ( _id INTEGER PRIMARY KEY , " + "wallet_name TEXT, "
				+ "hasRefill TEXT DEFAULT 'F', isMaster TEXT DEFAULT 'F',"
				+ " Currency TEXT, OwnerStoreID INTEGER, behaviourId INTEGER," + " activatedAt  TEXT, excludedModules  TEXT, hasLoyalty TEXT DEFAULT 'F',hasCoupon TEXT DEFAULT 'F',isDefault TEXT DEFAULT 'F',hasTransfer TEXT DEFAULT 'F',additionalInfo TEXT , "
				+ "isFavorite TEXT DEFAULT 'F' ,walletCustomData TEXT , EnvironmentKey TEXT  , hasVCoupon TEXT DEFAULT 'F' , currencyId  INTEGER ,hasTransferToCash  TEXT DEFAULT 'F' );");
		
	}

	public static void migrateWallets(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases 1 to 11 share one body: an old version of 5, say, runs recreateWalletsTable once,
		// and break keeps control from reaching default.
		switch (oldVersion) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			recreateWalletsTable(db);
			break;

		default:
			break;
		}
	}

	public static void clearWallets(SQLiteDatabase db) {
		db.execSQL("DELETE FROM wallets");
	}

	public static void recreateWalletsTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS wallets");
		db.execSQL("CREATE TABLE wallets ( _id INTEGER PRIMARY KEY , " + "wallet_name TEXT, "
				+ "hasRefill TEXT DEFAULT 'F', isMaster TEXT DEFAULT 'F',"
				+ " Currency TEXT, OwnerStoreID INTEGER, behaviourId INTEGER," + " activatedAt  TEXT, excludedModules  TEXT, hasLoyalty TEXT DEFAULT 'F',hasCoupon TEXT DEFAULT 'F',isDefault TEXT DEFAULT 'F',hasTransfer TEXT DEFAULT 'F',additionalInfo TEXT , "
				+ "isFavorite TEXT DEFAULT 'F' ,walletCustomData TEXT , EnvironmentKey TEXT  , hasVCoupon TEXT DEFAULT 'F' , currencyId  INTEGER ,hasTransferToCash  TEXT DEFAULT 'F' );");						

	}

}
