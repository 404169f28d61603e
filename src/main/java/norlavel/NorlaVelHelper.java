/*
 * Defines the SQLite schema for the six election tables and the column arrays that
 * ElectionsRepository uses as projections and reads by position. Static maps, filled once when the
 * class loads, tie each table id 1 to 6 to its column array and each table name to its id. One
 * shared instance, created lazily in getInstance, opens the database; onCreate builds all tables,
 * and SyncStatus describes the status moves applied to voteCheck and farz rows.
 */
package norlavel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class NorlaVelHelper extends SQLiteOpenHelper {


    /**
     * Order matters: cursorToElection reads these columns by index, so reordering or inserting a
     * name here shifts every later read. Each array starts with _id, the single column countRows
     * projects.
     */
    public static final String[] voterColumns = new String[]{
            "_id",
            "electorNumber",
            "fullName",
            "taifaName",
            "mazhabName",
            "birthdate",
            "sigilNB",
            "motherName",
            "kalamId",
            "genderName",
            "withUs",
            "voted"
    };
    public static final String[] runningListColumns = new String[]{
            "_id",
            "listName",
            "colorCode"
    };
    public static final String[] candidateColumns = new String[]{
            "_id",
            "electoralsListId",
            "candidateFullName",
            "dSoghraName",
            "makaadName"
    };
    public static final String[] voteCheckColumns = new String[]{
            "_id",
            "kalamId",
            "representativeId",
            "ourElectorNb",
            "dateTime",
            "withUs",
            "status"
    };
    public static final String[] farzColumns = new String[]{
            "_id",
            "kalamId",
            "delegateId",
            "listId",
            "candidateId",
            "dateTime",
            "status"
    };
    public static final String[] resultColumns = new String[]{
            "_id",
            "resultsKey",
            "resultsKeyName",
            "ourResults",
            "officialResults",
            "resultsType",
            "resultsStatus"
    };

    /**
     * Looked up by ElectionsRepository.getColumns, which gets null for an id not put here.
     */
    public static final HashMap<Integer, String[]> columnsByTable = new HashMap<Integer, String[]>();
    public static final HashMap<String, Integer> tableIdsByName = new HashMap<String, Integer>();

    static {
        // Table ids: 1 voters, 2 runningLists, 3 candidates, 4 voteCheck, 5 farz, 6 results.
        // Defining columns by table id:
        columnsByTable.put(1, voterColumns);
        columnsByTable.put(2, runningListColumns);
        columnsByTable.put(3, candidateColumns);
        columnsByTable.put(4, voteCheckColumns);
        columnsByTable.put(5, farzColumns);
        columnsByTable.put(6, resultColumns);

        // Defining tableIds by table name
        tableIdsByName.put("voters", 1);
        tableIdsByName.put("runningLists", 2);
        tableIdsByName.put("candidates", 3);
        tableIdsByName.put("voteCheck", 4);
        tableIdsByName.put("farz", 5);
        tableIdsByName.put("results", 6);
    }

    public static NorlaVelHelper instance;

    public NorlaVelHelper(Context context) {
        super(context, "VivaElections.db", null, 1);
    }

    /**
     * Creates the helper once on the application context and returns that same instance on later
     * calls.
     */
    public static NorlaVelHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NorlaVelHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // voters, voteCheck, farz and results use AUTOINCREMENT, so an id is assigned on insert
        // whenever _id is left out.
        db.execSQL("CREATE TABLE voters" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "electorNumber INTEGER, " +
                "fullName TEXT, " +
                "taifaName TEXT, " +
                "mazhabName TEXT, " +
                "birthdate TEXT, " +
                "sigilNB TEXT, " +
                "motherName TEXT, " +
                "kalamId INTEGER, " +
                "genderName TEXT, " +
                "withUs INTEGER, " +
                "voted INTEGER);");

        // runningLists and candidates use a plain INTEGER PRIMARY KEY; insertElection supplies
        // their own ids, so those ids are stored as given.
        db.execSQL("CREATE TABLE runningLists(_id INTEGER PRIMARY KEY, listName TEXT, colorCode TEXT);");
        db.execSQL("CREATE TABLE candidates" +
                "(_id INTEGER PRIMARY KEY, " +
                "electoralsListId INTEGER, " +
                "candidateFullName TEXT, " +
                "dSoghraName TEXT, " +
                "makaadName TEXT);");

        db.execSQL("CREATE TABLE voteCheck" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "kalamId INTEGER, " +
                "representativeId INTEGER, " +
                "ourElectorNb INTEGER, " +
                "dateTime TEXT, " +
                "withUs INTEGER, " +
                "status INTEGER" +
                ");");

        db.execSQL("CREATE TABLE farz" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "kalamId INTEGER, " +
                "delegateId INTEGER, " +
                "listId INTEGER, " +
                "candidateId INTEGER, " +
                "dateTime TEXT, " +
                "status INTEGER" +
                ");");

        db.execSQL("CREATE TABLE results" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "resultsKey INTEGER, " +
                "resultsKeyName TEXT, " +
                "ourResults INTEGER, " +
                "officialResults INTEGER, " +
                "resultsType INTEGER, " +
                "resultsStatus INTEGER" +
                ");");
    }

    /**
     * Does nothing; at version 1 the schema comes only from onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Status transition: rows whose status equals "from" are set to "to".
    public enum SyncStatus {

        /**
         * Status values run 0 pending, 1 sending, 2 sent; the pending counts and lists query
         * status 0.
         */
        PENDING_TO_SENDING(0, 1),
        /**
         * Puts rows at 1 back to 0, so they count as pending again.
         */
        SENDING_TO_PENDING(1, 0),
        SENDING_TO_SENT(1, 2);

        public int from, to;

        SyncStatus(int from, int to) {
            this.from = from;
            this.to = to;
        }

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }
    }

}
