package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WalletsDbHelper extends SQLiteOpenHelper {

	public static WalletsDbHelper instance;

	public WalletsDbHelper(Context context) {
		// WalletSchema.migrateWallets rebuilds the table for old versions 1 to 11, so the version
		// must stay above 11.
		super(context, "wallets.db", null, 12);
	}

	public static WalletsDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WalletsDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		WalletSchema.createWalletsTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		WalletSchema.migrateWallets(db, oldVersion, newVersion);
	}
}
