/*
 * Creates and versions the local SQLite database holding the provider, product and ticket tables,
 * and hands out one shared helper through getInstance. Fresh installs get all three tables from
 * onCreate; installs on an older schema only get the ticket currency column added in onUpgrade.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MerchantDbHelper extends SQLiteOpenHelper {
    /**
     * Shared helper returned by getInstance, built lazily on the first call.
     */
    public static MerchantDbHelper instance;

    public MerchantDbHelper(Context context) {
        // Database file "SampleShop.db", schema version 2. Raising the version makes
        // SQLiteOpenHelper call onUpgrade on existing installs instead of onCreate.
        super(context, "SampleShop.db", null, 2);
    }

    public static MerchantDbHelper getInstance(Context context) {
        // The application context is kept rather than the caller's, so the helper does not hold on
        // to a short-lived activity or service context.
        if (instance == null)
            instance = new MerchantDbHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Runs only when the database file does not exist yet; the three statements run in order and
     * create empty tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        final String q1_PrdProvider = "CREATE TABLE provider(" +
                "_id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "status TEXT, " +
                "logoId INTEGER, " +
                "ticketLogoId INTEGER, " +
                "LogoLastModified TEXT, " +
                "LogoUrl TEXT, " +
                "HasScratch TEXT);";


        // These column names mirror ProductDao.productColumns and its ContentValues keys, which
        // address columns by name, so a rename must change both places.
        final String q2_MrcProduct = "CREATE TABLE product(" +
                "_id INTEGER PRIMARY KEY, " +
                "providerId INTEGER, " +
                "name TEXT, " +
                "facePrice TEXT, " +
                "hasQuantity TEXT, " +
                "hasPrice TEXT, " +
                "hasItems TEXT, " +
                "status TEXT, " +
                "salesPrice REAL, " +
                "unitName TEXT, " +
                "unitSymbol TEXT, " +
                "defaultQty INTEGER, " +
                "ticketId INTEGER, " +
                "hasTransfer TEXT, " +
                "genCode TEXT, " +
                "taxIncluded TEXT, " +
                "serviceId INTEGER, " +
                "hasSMS TEXT, " +
                "hasDTU TEXT, " +
                "vatType TEXT, " +
                "currency TEXT, " +
                "logoLastModified TEXT, " +
                "logoUrl TEXT, " +
                "ticketLogoId INTEGER, " +
                "productOwnerId INTEGER);";

        // transNb is NOT NULL UNIQUE, so inserting a second ticket with the same number fails,
        // which is why TicketDao checks for an existing one first; _id is assigned by
        // AUTOINCREMENT.
        final String q3_Transaction = "CREATE TABLE ticket(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "transNb TEXT NOT NULL UNIQUE, " +
                "transTotal REAL, " +
                "transDiscount REAL, " +
                "transFees REAL, " +
                "transDate INTEGER, " +
                "serviceId INTEGER, " +
                "status INTEGER, " +
                "productName TEXT, " +
                "items TEXT, " +  //json
                "cellNbTo TEXT, " +
                "pointsAmount REAL, " +
                "usageInstructions TEXT, " +
                "currency TEXT);";

        sqLiteDatabase.execSQL(q1_PrdProvider);
        sqLiteDatabase.execSQL(q2_MrcProduct);
        sqLiteDatabase.execSQL(q3_Transaction);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // a ticket keeps the currency it was sold in from version 2 on
        if (oldVersion < 2) {
            // Only the ticket table changes here; tickets already stored get a null currency.
            sqLiteDatabase.execSQL("ALTER TABLE ticket ADD COLUMN currency TEXT");
        }

    }
}
