/*
 * Serves six tables of the NorlaVelHelper database (voters, runningLists, candidates, voteCheck,
 * farz and results) from one provider class that answers URIs under six authorities, one per
 * table. The static uriMatcher turns a URI into a code. Each table has a whole-table code and a
 * row code for a trailing numeric id, and getTableName and getIdColumn map those codes to the SQL
 * table and its key column. Each CRUD method matches first, then switches on the code and throws
 * IllegalArgumentException for unmatched URIs. query also looks up a numeric table id in
 * NorlaVelHelper.tableIdsByName and checks the projection against NorlaVelHelper.columnsByTable.
 * Writes notify observers of the URI used, and query ties its cursor to that URI.
 */
package com.quadatro.viva.database.norlavel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import norlavel.NorlaVelHelper;

import java.util.Arrays;
import java.util.HashSet;

public class ElectionsProvider extends ContentProvider {

    /**
     * Static, so every instance of this class shares the helper most recently set by onCreate.
     */
    public static NorlaVelHelper dbHelper;

    /**
     * Whole-table codes are multiples of ten and row codes append a 1, for example Voters 10 and
     * VotersRowId 101. getTableName pairs each code with its table.
     */
    private static final int Voters = 10;
    private static final int VotersRowId = 101;

    private static final int RunningLists = 20;
    private static final int RunningListsRowId = 201;

    private static final int Candidates = 30;
    private static final int CandidatesRowId = 301;

    private static final int VoteCheck = 40;
    private static final int VoteCheckRowId = 401;

    private static final int Farz = 50;
    private static final int FarzRowId = 501;

    private static final int Results = 60;
    private static final int ResultsRowId = 601;

    private static final String VOTERS_PROVIDER_NAME = "com.quadatro.viva.elections.votersprovider";
    private static final String RUNNING_LISTS_PROVIDER_NAME = "com.quadatro.viva.elections.runninglistprovider";
    private static final String CANDIDATES_PROVIDER_NAME = "com.quadatro.viva.elections.candidatesprovider";
    private static final String VOTE_CHECK_PROVIDER_NAME = "com.quadatro.viva.elections.votecheckprovider";
    private static final String FARZ_PROVIDER_NAME = "com.quadatro.viva.elections.farzprovider";
    private static final String RESULTS_PROVIDER_NAME = "com.quadatro.viva.elections.resultsprovider";

    /**
     * Each table URI combines its own authority with the path registered for it in the static
     * block. voters_provider/7 under the voters authority therefore addresses row 7.
     */
    private static final String VOTERS_URL = "content://" + VOTERS_PROVIDER_NAME + "/voters_provider";
    private static final String RUNNING_LISTS_URL = "content://" + RUNNING_LISTS_PROVIDER_NAME + "/running_list_provider";
    private static final String CANDIDATES_URL = "content://" + CANDIDATES_PROVIDER_NAME + "/candidates_provider";
    private static final String VOTE_CHECK_URL = "content://" + VOTE_CHECK_PROVIDER_NAME + "/vote_check_provider";
    private static final String FARZ_URL = "content://" + FARZ_PROVIDER_NAME + "/farz_provider";
    private static final String RESULTS_URL = "content://" + RESULTS_PROVIDER_NAME + "/results_provider";

    public static final Uri votersUri = Uri.parse(VOTERS_URL);
    public static final Uri runningListUri = Uri.parse(RUNNING_LISTS_URL);
    public static final Uri candidatesUri = Uri.parse(CANDIDATES_URL);
    public static final Uri voteCheckUri = Uri.parse(VOTE_CHECK_URL);
    public static final Uri farzUri = Uri.parse(FARZ_URL);
    public static final Uri resultsUri = Uri.parse(RESULTS_URL);

    /**
     * Matches authority and path together. voters_provider under the candidates authority gives
     * NO_MATCH (-1).
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // In each pair the # pattern matches only a numeric segment, so the row branches below
        // paste a digits-only id into their SQL.
        uriMatcher.addURI(VOTERS_PROVIDER_NAME, "voters_provider", Voters);
        uriMatcher.addURI(VOTERS_PROVIDER_NAME, "voters_provider/#", VotersRowId);

        uriMatcher.addURI(RUNNING_LISTS_PROVIDER_NAME, "running_list_provider", RunningLists);
        uriMatcher.addURI(RUNNING_LISTS_PROVIDER_NAME, "running_list_provider/#", RunningListsRowId);

        uriMatcher.addURI(CANDIDATES_PROVIDER_NAME, "candidates_provider", Candidates);
        uriMatcher.addURI(CANDIDATES_PROVIDER_NAME, "candidates_provider/#", CandidatesRowId);

        uriMatcher.addURI(VOTE_CHECK_PROVIDER_NAME, "vote_check_provider", VoteCheck);
        uriMatcher.addURI(VOTE_CHECK_PROVIDER_NAME, "vote_check_provider/#", VoteCheckRowId);

        uriMatcher.addURI(FARZ_PROVIDER_NAME, "farz_provider", Farz);
        uriMatcher.addURI(FARZ_PROVIDER_NAME, "farz_provider/#", FarzRowId);

        uriMatcher.addURI(RESULTS_PROVIDER_NAME, "results_provider", Results);
        uriMatcher.addURI(RESULTS_PROVIDER_NAME, "results_provider/#", ResultsRowId);
    }

    /**
     * tableId must be 1 to 6. null throws IllegalArgumentException, and any other number throws
     * IllegalStateException. The allowed columns come from NorlaVelHelper.columnsByTable for that
     * id. As in the other providers, a null projection passes and any unlisted name throws. For
     * example, table 2 with {_id, x} throws unless columnsByTable lists x for table 2.
     */
    public final void checkProjection(String[] projection, Integer tableId) {

        if (tableId == null) {
            throw new IllegalArgumentException("Unknown table!");
        }

        // Every path through the switch below either replaces this empty array or throws.
        String[] available = {};

        switch (tableId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                available = NorlaVelHelper.columnsByTable.get(tableId);
                break;
            default: throw new IllegalStateException("Unexpected value: " + tableId);
        }

        if (projection != null) {

            HashSet<String> requiredColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));

            if (!availableColumns.containsAll(requiredColumns))
                throw new IllegalArgumentException("Unknown columns in projection");

        }

    }

    /**
     * Returns _id for the six row codes and null for any other code. The methods below call it
     * only in their row branches.
     */
    public final String getIdColumn(int uriCode) {

        String idColumn = null;

        switch (uriCode) {
            case VotersRowId:
            case RunningListsRowId:
            case CandidatesRowId:
            case VoteCheckRowId:
            case FarzRowId:
            case ResultsRowId:
                idColumn = "_id";
                break;
        }

        return idColumn;
    }

    /**
     * Maps both codes of a pair to one table name, for example 30 and 301 to candidates. Any other
     * code, including NO_MATCH, yields null.
     */
    public final String getTableName(int uriCode) {

        String tableName = null;

        switch (uriCode) {

            case Voters:
            case VotersRowId:
                tableName = "voters";
                break;

            case RunningLists:
            case RunningListsRowId:
                tableName = "runningLists";
                break;

            case Candidates:
            case CandidatesRowId:
                tableName = "candidates";
                break;

            case VoteCheck:
            case VoteCheckRowId:
                tableName = "voteCheck";
                break;

            case Farz:
            case FarzRowId:
                tableName = "farz";
                break;

            case Results:
            case ResultsRowId:
                tableName = "results";
                break;
        }

        return tableName;
    }

    /**
     * Returns the number of deleted rows. Whole-table codes pass the selection unchanged, so a
     * null selection empties that table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriCode = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rows;
        switch (uriCode) {
            case Voters:
            case RunningLists:
            case Candidates:
            case VoteCheck:
            case Farz:
            case Results:
                rows = db.delete(getTableName(uriCode), selection, selectionArgs);
                break;
            case VotersRowId:
            case RunningListsRowId:
            case CandidatesRowId:
            case VoteCheckRowId:
            case FarzRowId:
            case ResultsRowId:
                // The row's _id condition goes in front of any caller selection. For example,
                // "voters_provider/7" with "age>30" deletes where "_id = 7 and (age>30)".
                String id = uri.getLastPathSegment();
                // isEmpty covers both null and "". In that case selectionArgs are left out because
                // the clause contains only the inline id.
                if (TextUtils.isEmpty(selection)) {
                    rows = db.delete(getTableName(uriCode), getIdColumn(uriCode) + " = " + id, null);
                } else {
                    rows = db.delete(getTableName(uriCode), getIdColumn(uriCode) + " = " + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // getContext can be null before the provider is attached. The notification is skipped
        // then, and the row count is still returned.
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only the six whole-table codes insert. A row URI such as voters_provider/7 throws before the
     * database is touched.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        int uriCode = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId;

        switch (uriCode) {
            case Voters:
            case RunningLists:
            case Candidates:
            case VoteCheck:
            case Farz:
            case Results:
                rowId = db.insert(getTableName(uriCode), null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // A failed insert returns null, which ElectionsRepository reports as false. Otherwise each
        // table gets a relative path ending in the id from db.insert. The default branch cannot
        // be reached, because the switch above has already thrown for unmatched codes.
        if (rowId == -1) return null;
        switch (uriCode) {
            // Each result is relative, without scheme or authority. For example, a voter inserted
            // with id 12 yields voters_provider/12.
            case Voters: return Uri.parse("voters_provider/" + rowId);
            case RunningLists: return Uri.parse("running_list_provider/" + rowId);
            case Candidates: return Uri.parse("candidates_provider/" + rowId);
            case VoteCheck: return Uri.parse("vote_check_provider/" + rowId);
            case Farz: return Uri.parse("farz_provider/" + rowId);
            case Results: return Uri.parse("results_provider/" + rowId);
            default:
                return uri;
        }

    }

    @Override
    public boolean onCreate() {
        // Stores the singleton in the static field. Tables are opened lazily through
        // getWritableDatabase in each CRUD call.
        dbHelper = NorlaVelHelper.getInstance(getContext());
        return false;
    }

    /**
     * The table name and its numeric id are resolved before the URI switch, and the projection is
     * checked against that table's columns. checkProjection throws if tableIdsByName gives no id
     * for the name.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int uriCode = uriMatcher.match(uri);
        String tableName = getTableName(uriCode);

        Integer tableId = NorlaVelHelper.tableIdsByName.get(tableName);

        checkProjection(projection, tableId);

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);

        switch (uriCode) {
            case Voters:
            case RunningLists:
            case Candidates:
            case VoteCheck:
            case Farz:
            case Results:
                break;
            case VotersRowId:
            case RunningListsRowId:
            case CandidatesRowId:
            case VoteCheckRowId:
            case FarzRowId:
            case ResultsRowId:
                // SQLiteQueryBuilder ANDs this with the caller selection. candidates_provider/4
                // with party=? reads where (_id = 4) AND (party=?).
                builder.appendWhere(getIdColumn(uriCode) + " = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Uses the writable handle for reads too. The caller receives the cursor unread and must
        // close it.
        Cursor cursor = builder.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        if (getContext() != null) {
            // Registers the queried URI so notifyChange from the write methods can prompt the
            // cursor's observers to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Mirrors delete: whole-table codes update every row matching the selection (all rows when it
     * is null), and row codes put the _id condition in front. Returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriCode = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count;

        switch (uriCode) {
            case Voters:
            case RunningLists:
            case Candidates:
            case VoteCheck:
            case Farz:
            case Results:
                count = db.update(getTableName(uriCode), values, selection, selectionArgs);
                break;
            case VotersRowId:
            case RunningListsRowId:
            case CandidatesRowId:
            case VoteCheckRowId:
            case FarzRowId:
            case ResultsRowId:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // With an empty selection the caller's selectionArgs are dropped, because the
                    // clause holds only the digits-only id from the URI.
                    count = db.update(getTableName(uriCode), values, getIdColumn(uriCode) + " = " + id, null);
                } else {
                    count = db.update(getTableName(uriCode), values, getIdColumn(uriCode) + " = " + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;

    }

}
