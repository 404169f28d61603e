/*
 * Reads and writes the six election tables through the content resolver, picking each table by a
 * numeric id that selects both its provider URI (getUriForTable) and its column array
 * (getColumns). Query methods pass their cursors to cursorToList or cursorToElection, which build
 * model objects by column position and, for running lists and candidates, run extra farz count
 * queries. Writes go through toContentValues, and the sync helpers move voteCheck and farz rows
 * between status values 0, 1 and 2 using NorlaVelHelper.SyncStatus. The clear methods delete whole
 * tables and record a data state in UserSession.
 */
package norlavel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.database.norlavel.ElectionsProvider;
import com.quadatro.viva.model.ElectionsModel.Candidate;
import com.quadatro.viva.model.ElectionsModel.Farz;
import com.quadatro.viva.model.ElectionsModel.IElection;
import com.quadatro.viva.model.ElectionsModel.Result;
import com.quadatro.viva.model.ElectionsModel.Result.RKalam;
import com.quadatro.viva.model.ElectionsModel.RunningList;
import com.quadatro.viva.model.ElectionsModel.Tools;
import com.quadatro.viva.model.ElectionsModel.VoteCheck;
import com.quadatro.viva.model.ElectionsModel.Voter;

import java.util.ArrayList;

/**
 * Static helpers only. Table ids 1 to 6 are voters, runningLists, candidates, voteCheck, farz and
 * results, as set in NorlaVelHelper.
 */
public abstract class ElectionsRepository {

    /**
     * Ids 999 and 9999 have no row in runningLists, so they are built in memory with a white
     * color, one of two fixed names, and a farz count looked up by a listId equal to that id. For
     * these the count without tafdili is the same total, while normal lists get a separate count
     * of farz with no candidate. Any other id goes through queryElection and gives null when no
     * row matches.
     */
    public static RunningList getRunningListById(Context context, final int electionListId) {
        RunningList runningList;
        if (electionListId == 999 || electionListId == 9999) {
            // Blank or invalid paper case:
            boolean isForAbstaining = electionListId == 999;
            runningList = new RunningList();
            runningList.setId(electionListId);
            runningList.setElectoralListName(isForAbstaining ? "\u0648\u0631\u0642\u0629 \u0628\u064a\u0636\u0627\u0621"
                    : "\u0648\u0631\u0642\u0629 \u0628\u0627\u0637\u0644\u0629");
            runningList.setElectoralListColorCode("#FFFFFF");
            runningList.setInFarzCount(countFarzForItem(electionListId, 2));
            runningList.setInFarzCountWithoutTafdili(runningList.getInFarzCount());
        } else {
            // Normal List Case:
            runningList = (RunningList)queryElection(context, electionListId, 2);
        }
        return runningList;
    }

    /**
     * Counts matching rows by asking only for the first column, which is _id in every array, so no
     * other data is read. An unknown tableId has no column array and yields 0, and a null cursor
     * also gives 0. Example: countRows(ctx, "voted = ?", {"1"}, 1) returns the number of voters
     * marked as voted.
     */
    public static int countRows(Context context, String where, String[] selectionArgs, int tableId) {
        Uri uri = getUriForTable(tableId);
        final String[] columns = getColumns(tableId);
        if (columns == null) return 0;
        final String[] projection = {columns[0]};

        Cursor cursor = context.getContentResolver().query(uri, projection, where, selectionArgs, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Fetches one row by appending the id to the table URI and converts only the first row.
     * Returns null when the cursor is null or empty; callers cast the result to the class that
     * matches tableId.
     */
    public static IElection queryElection(Context context, int id, int tableId) {
        Uri uri = Uri.withAppendedPath(getUriForTable(tableId), String.valueOf(id));
        Cursor cursor = context.getContentResolver().query(uri, getColumns(tableId), null, null, null);

        IElection election = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                election = cursorToElection(cursor, tableId);
            }
            cursor.close();
        }
        return election;
    }

    public static int countTable(Context context, int tableId) {
        return countRows(context, null, null, tableId);
    }

    /*
    * Pending Farz, VoteChecks and Results
    * */

    public static int countPendingVoteChecks(Context context) {
        // Status 0 marks rows not yet sent, the "from" value of SyncStatus.PENDING_TO_SENDING.
        return countRows(context, "status = ?", new String[]{String.valueOf(0)}, 4);
    }

    public static int countPendingFarz(Context context) {
        return countRows(context, "status = ?", new String[]{String.valueOf(0)}, 5);
    }

    /**
     * Returns every row of the table as model objects; for tables 2 and 3 each row also costs farz
     * count queries inside cursorToElection.
     */
    public static ArrayList queryAll(Context context, int tableId) {
        return cursorToList(queryCursor(context, null, tableId), tableId);
    }

    /**
     * A null id queries the whole table, otherwise the id is appended to the URI. The caller owns
     * the returned cursor and must close it, unlike cursorToList, which closes what it is given.
     */
    public static Cursor queryCursor(Context context, Integer id, int tableId) {
        Uri uri = getUriForTable(tableId);
        if (id != null) uri = Uri.withAppendedPath(uri, String.valueOf(id));
        return context.getContentResolver().query(uri, getColumns(tableId), null, null, null);
    }

    /**
     * Closes the cursor after reading, so it cannot be reused afterwards. A null or empty cursor
     * gives an empty list, never null.
     */
    public static ArrayList cursorToList(Cursor cursor, int tableId) {
        ArrayList<IElection> elections = new ArrayList<IElection>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    elections.add(cursorToElection(cursor, tableId));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return elections;
    }

    /**
     * Reads by column index, so each case must follow its column array in NorlaVelHelper. Flags
     * are true only when stored as 1; an unknown tableId gives null.
     */
    public static IElection cursorToElection(Cursor cursor, int tableId) {
        IElection election = null;
        switch (tableId) {
            case 1:
                Voter voter = new Voter();
                voter.setId(cursor.getInt(0));
                voter.setOurElectorNb(cursor.getInt(1));
                voter.setFullName(cursor.getString(2));
                voter.setTaifaName(cursor.getString(3));
                voter.setMazhabName(cursor.getString(4));
                voter.setBirthdate(cursor.getString(5));
                voter.setSigilNb(cursor.getString(6));
                voter.setMotherName(cursor.getString(7));
                voter.setKalamId(cursor.getInt(8));
                voter.setGenderName(cursor.getString(9));
                voter.setWithUs(cursor.getInt(10) == 1);
                voter.setVoted(cursor.getInt(11) == 1);
                election = voter;
                break;
            case 2:
                RunningList runningList = new RunningList();
                runningList.setId(cursor.getInt(0));
                runningList.setElectoralListName(cursor.getString(1));
                runningList.setElectoralListColorCode(cursor.getString(2));
                // Attaching other dependant Info:
                runningList.setInFarzCount(countFarzForItem(runningList.getId(), 2));
                runningList.setInFarzCountWithoutTafdili(countListFarzWithoutCandidate(runningList.getId()));
                election = runningList;
                break;
            case 3:
                Candidate candidate = new Candidate();
                candidate.setId(cursor.getInt(0));
                candidate.setElectoralListId(cursor.getInt(1));
                candidate.setCandidateFullName(cursor.getString(2));
                candidate.setdSoghraName(cursor.getString(3));
                candidate.setMakaadName(cursor.getString(4));
                // Attaching other dependant Info:
                candidate.setInFarzCount(countFarzForItem(candidate.getId(), 3));
                election = candidate;
                break;
            case 4:
                VoteCheck voteCheck = new VoteCheck();
                voteCheck.setId(cursor.getInt(0));
                voteCheck.setKalamId(cursor.getInt(1));
                voteCheck.setRepresentativeId(cursor.getInt(2));
                voteCheck.setOurElectorNb(cursor.getInt(3));
                voteCheck.setDateTime(cursor.getString(4));
                voteCheck.setWithUs(cursor.getInt(5) == 1);
                voteCheck.setSTATUS(cursor.getInt(6));
                election = voteCheck;
                break;
            case 5:
                Farz farz = new Farz();
                farz.setId(cursor.getInt(0));
                farz.setKalamId(cursor.getInt(1));
                // Index 2 is the delegateId column, held on the model as the representative id;
                // toContentValues writes it back under delegateId.
                farz.setRepresentativeId(cursor.getInt(2));
                // listId and candidateId may be NULL in farz; the isNull checks keep them as null
                // instead of reading them as numbers.
                farz.setElectoralListId(cursor.isNull(3) ? null : cursor.getInt(3));
                farz.setCandidateId(cursor.isNull(4) ? null : cursor.getInt(4));
                farz.setDateTime(cursor.getString(5));
                farz.setSTATUS(cursor.getInt(6));
                election = farz;
                break;
            case 6:
                Result result = new Result();
                result.setId(cursor.getInt(0));
                result.setResultsKey(cursor.getInt(1));
                result.setResultsKeyName(cursor.getString(2));
                result.setResultsOurs(cursor.getInt(3));
                result.setResultsOfficials(cursor.getInt(4));
                result.setResultsType(cursor.getInt(5));
                result.setStatus(cursor.getInt(6));
                election = result;
                break;
            default:
                break;
        }
        return election;
    }

    public static int countVotedVoters(Context context) {
        return countRows(context, "voted = ?", new String[]{"1"}, 1);
    }

    /**
     * Matches on electorNumber, not _id. If several voters share the number only the first
     * returned row is used, and null comes back when none match.
     */
    public static Voter findVoterByNumber(Context context, int ourElectorNb) {
        String[] args = new String[]{String.valueOf(ourElectorNb)};
        Cursor cursor = context.getContentResolver().query(getUriForTable(1), getColumns(1), "electorNumber = ?", args, null);
        Voter voter = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                voter = (Voter) cursorToElection(cursor, 1);
            }
            cursor.close();
        }
        return voter;
    }

    /*
    * Implementation / Insertion / Updating
    * */

    public static boolean insertElection(Context context, final IElection instance, final boolean force) {
        // Returns false for null, or when a row with the same id exists and force is false. With
        // force the existing row is deleted first, and a failed delete aborts the insert.
        if (instance == null) return false;
        if (electionExists(context, instance.getId(), instance.getTableId())) {
            if (force) {
                if (!deleteElection(context, instance.getId(), instance.getTableId()))
                    return false;
            } else return false;
        }

        // Running lists and candidates keep their given ids.
        ContentValues values = toContentValues(instance, instance instanceof RunningList || instance instanceof Candidate);

        // Other types omit _id, so voters, vote checks, farz and results get a new autoincrement
        // id rather than the instance's own. Success means the provider returned a non-null URI.
        return context.getContentResolver().insert(getUriForTable(instance.getTableId()), values) != null;
    }

    /**
     * Null or empty input returns false. Inserts one at a time and returns false at the first
     * failure; rows inserted before it stay, as no transaction wraps the loop.
     */
    public static boolean insertElections(Context context, ArrayList instances, boolean force) {
        if (instances == null || instances.size() == 0) return false;
        for (Object instance : instances) {
            if (!insertElection(context, (IElection) instance, force)) return false;
        }
        return true;
    }

    public static boolean electionExists(Context context, int id, int tableId) {
        // Builds "_id = ?" from getIdColumn, so true means a row with that id exists in the table.
        return countRows(context, getIdColumn(tableId) + " = ?", new String[]{String.valueOf(id)}, tableId) > 0;
    }

    public static void resetVotedVoters(Context context) {
        // Writes straight to the database from the shared NorlaVelHelper instead of going through
        // the content resolver.
        SQLiteDatabase db = NorlaVelHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement("UPDATE voters SET voted = 0");
            stmt.execute();
            // If execute throws, this is skipped and endTransaction rolls the update back; the
            // statement is closed in either case.
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) stmt.close();
            db.endTransaction();
        }
    }


    public static boolean updateElection(Context context, IElection instance) {
        if (instance == null) return false;
        // The id travels in the URI, and toContentValues gets force false so _id is never among
        // the values. Returns true only when at least one row changed.
        Uri uri = Uri.withAppendedPath(getUriForTable(instance.getTableId()), String.valueOf(instance.getId()));
        ContentValues values = toContentValues(instance, false);
        return context.getContentResolver().update(uri, values, null, null) > 0;
    }

    public static boolean updateFarzStatus(Context context, NorlaVelHelper.SyncStatus syncStatus) {
        return updateStatus(context, 5, syncStatus);
    }

    public static boolean updateResultsStatus(Context context, int resultType, int resultStatus) {
        // Rejects types outside 1 to 3 and statuses outside 0 to 2 without touching the database.
        // Otherwise every results row of that type gets the new resultsStatus; example: (2, 1)
        // sets resultsStatus to 1 on all type 2 rows, and false comes back when no row of that
        // type exists.
        if (resultType != 1 && resultType != 2 && resultType != 3)
            return false;
        if (resultStatus != 0 && resultStatus != 1 && resultStatus != 2)
            return false;

        Uri uri = getUriForTable(6);
        String where = "resultsType = ?";
        String[] ARGS = {String.valueOf(resultType)};
        ContentValues values = new ContentValues();
        values.put("resultsStatus", resultStatus);
        return context.getContentResolver().update(uri, values, where, ARGS) > 0;
    }

    public static boolean updateVoteCheckStatus(Context context, NorlaVelHelper.SyncStatus syncStatus) {
        return updateStatus(context, 4, syncStatus);
    }

    public static ContentValues toContentValues(IElection election, final boolean force) {
        // Maps a model object to values keyed by the column names of its table in NorlaVelHelper;
        // force adds _id. An object of none of the six types gives empty values.
        ContentValues values = new ContentValues();
        if (election instanceof Voter) {
            Voter voter = (Voter) election;
            if (force) values.put("_id", voter.getId());
            values.put("electorNumber", voter.getOurElectorNb());
            values.put("fullName", voter.getFullName());
            values.put("taifaName", voter.getTaifaName());
            values.put("mazhabName", voter.getMazhabName());
            values.put("birthdate", voter.getBirthdate());
            values.put("sigilNB", voter.getSigilNb());
            values.put("motherName", voter.getMotherName());
            values.put("kalamId", voter.getKalamId());
            values.put("genderName", voter.getGenderName());
            values.put("withUs", voter.isWithUs());
            values.put("voted", voter.isVoted() ? 1 : 0);
        } else if (election instanceof RunningList) {
            RunningList runningList = (RunningList) election;
            if (force) values.put("_id", runningList.getId());
            values.put("listName", runningList.getElectoralListName());
            values.put("colorCode", runningList.getElectoralListColorCode());
        } else if (election instanceof Candidate) {
            Candidate candidate = (Candidate) election;
            if (force) values.put("_id", candidate.getId());
            values.put("electoralsListId", candidate.getElectoralListId());
            values.put("candidateFullName", candidate.getCandidateFullName());
            values.put("dSoghraName", candidate.getdSoghraName());
            values.put("makaadName", candidate.getMakaadName());
        } else if (election instanceof VoteCheck) {
            VoteCheck voteCheck = (VoteCheck) election;
            if (force) values.put("_id", voteCheck.getId());
            values.put("kalamId", voteCheck.getKalamId());
            values.put("representativeId", voteCheck.getRepresentativeId());
            values.put("ourElectorNb", voteCheck.getOurElectorNb());
            values.put("dateTime", voteCheck.getDateTime());
            values.put("withUs", voteCheck.isWithUs() ? 1 : 0);
            values.put("status", voteCheck.getSTATUS());
        } else if (election instanceof Farz) {
            Farz farz = (Farz) election;
            if (force) values.put("_id", farz.getId());
            values.put("kalamId", farz.getKalamId());
            values.put("delegateId", farz.getRepresentativeId());
            // A null list or candidate id is put as null, leaving the column NULL, which
            // countListFarzWithoutCandidate relies on.
            values.put("listId", farz.getElectoralListId());
            values.put("candidateId", farz.getCandidateId());
            values.put("dateTime", farz.getDateTime());
            values.put("status", farz.getSTATUS());
        } else if (election instanceof Result) {
            Result result = (Result) election;
            if (force) values.put("_id", result.getId());
            values.put("resultsKey", result.getResultsKey());
            values.put("resultsKeyName", result.getResultsKeyName());
            values.put("ourResults", result.getResultsOurs());
            values.put("officialResults", result.getResultsOfficials());
            values.put("resultsType", result.getResultsType());
            values.put("resultsStatus", result.getStatus());
        }
        return values;
    }


    public static boolean updateStatus(Context context, int tableId, NorlaVelHelper.SyncStatus syncStatus) {
        // Only tables 4 and 5 have a status column, so other ids and a null transition return
        // false. Every row whose status equals from is set to to; example: SENDING_TO_SENT turns
        // all rows at 1 into 2. False also when no row held the from value.
        if (syncStatus == null) return false;
        if (tableId != 4 && tableId != 5) return false;

        Uri uri = getUriForTable(tableId);
        String where = "status = ?";

        String[] ARGS = {String.valueOf(syncStatus.getFrom())};

        ContentValues values = new ContentValues();
        values.put("status", syncStatus.getTo());
        return context.getContentResolver().update(uri, values, where, ARGS) > 0;
    }

    public static boolean hasPendingFarz(Context context) {
        return countPendingFarz(context) > 0;
    }

    public static boolean hasPendingResultsOfType(Context context, int resultType) {
        // if no type entered, invalid.
        if (resultType != 1 && resultType != 2 && resultType != 3)
            return false;
        return countRows(context, "resultsType = ? AND resultsStatus = ?", new String[]{String.valueOf(resultType), String.valueOf(0)}, 6) > 0;
    }

    public static void clearSentData(Context context) {
        // Removes vote checks, farz and results but keeps voters, lists and candidates, only
        // clearing the voted flags, then records data state 3.
        deleteAll(context, 4);
        deleteAll(context, 5);
        deleteAll(context, 6);
        resetVotedVoters(context);
        UserSession.getInstance(context).setDataState(3);
    }

    public static boolean deleteAll(Context context, int tableId) {
        // A null selection deletes all rows.
        return context.getContentResolver().delete(getUriForTable(tableId), null, null) > 0;
    }

    public static void clearAllData(Context context) {
        // Clear DB here
        deleteAll(context, 1);
        deleteAll(context, 2);
        deleteAll(context, 3);
        deleteAll(context, 4);
        deleteAll(context, 5);
        deleteAll(context, 6);
        UserSession.getInstance(context).setDataState(0);
    }

    public static boolean deleteElection(Context context, int id, int tableId) {
        // Deletes by id through the URI; false when no row had that id.
        Uri uri = Uri.withAppendedPath(getUriForTable(tableId), String.valueOf(id));
        return context.getContentResolver().delete(uri, null, null) > 0;
    }




    public static String getIdColumn(int tableId) {
        // Every known table keys its rows by _id; ids outside 1 to 6 give null.
        switch (tableId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return "_id";
        }
        return null;
    }

    public static String[] getColumns(int tableId) {
        // Null for ids outside 1 to 6, which countRows turns into a count of 0.
        return NorlaVelHelper.columnsByTable.get(tableId);
    }

    public static Uri getUriForTable(int tableId) {
        // Null for ids outside 1 to 6.
        switch (tableId) {
            case 1:
                return ElectionsProvider.votersUri;
            case 2:
                return ElectionsProvider.runningListUri;
            case 3:
                return ElectionsProvider.candidatesUri;
            case 4:
                return ElectionsProvider.voteCheckUri;
            case 5:
                return ElectionsProvider.farzUri;
            case 6:
                return ElectionsProvider.resultsUri;
        }
        return null;
    }

    // FARZ_TYPE 2 counts by list, any other value by candidate.
    public static int countFarzForItem(final int itemId, final int FARZ_TYPE) {
        // Uses the application instance as context so it can run from cursorToElection, which has
        // none. Example: countFarzForItem(5, 3) counts farz rows whose candidateId is 5.
        return countRows(QuadatroApplication.getInstance(), FARZ_TYPE == 2 ? "listId = ?" : "candidateId = ?", new String[]{String.valueOf(itemId)}, 5);
    }

    // Farz entries of the list that have no candidate
    public static int countListFarzWithoutCandidate(final int listId) {
        // IS NULL matches rows stored without a candidate, as toContentValues writes them.
        // Example: a list with 4 farz rows, 1 of them naming a candidate, gives 3.
        return countRows(QuadatroApplication.getInstance(), "listId = ? AND candidateId IS NULL", new String[]{String.valueOf(listId)}, 5);
    }

    public static RKalam getKalamResult(Context context) {
        // All type 1 results go into a single RKalam, even when the list is empty.
        ArrayList<Result> listResults = getResultsOfType(context, 1);
        return new RKalam(listResults);
    }

    public static ArrayList getResultsList(Context context) {
        // Each type 2 result becomes one RList, in query order.
        ArrayList<Result> listResults = getResultsOfType(context, 2);
        ArrayList<Result.RList> result = new ArrayList<Result.RList>();
        for (Result listResult : listResults) {
            result.add(new Result.RList(listResult));
        }
        return result;
    }

    public static ArrayList getResultsCandidates(Context context) {
        // Each type 3 result becomes one RCandidate, in query order.
        ArrayList<Result> listResults = getResultsOfType(context, 3);
        ArrayList<Result.RCandidate> result = new ArrayList<Result.RCandidate>();
        for (Result listResult : listResults) {
            result.add(new Result.RCandidate(listResult));
        }
        return result;
    }

    public static ArrayList getCandidatesOfList(final Context context, final Integer electionsListId) {
        String[] args = new String[]{String.valueOf(electionsListId)};
        // Filters on electoralsListId, the list id column of the candidates table.
        return Tools.toSpecificArray(cursorToList(context.getContentResolver().query(getUriForTable(3), getColumns(3), "electoralsListId = ?", args, null), 3));
    }

    public static ArrayList getPendingFarz(final Context context) {
        // Pending farz are those with status 0, the same rows countPendingFarz counts.
        String[] args = new String[]{String.valueOf(0)};
        return Tools.toSpecificArray(cursorToList(context.getContentResolver().query(getUriForTable(5), getColumns(5), "status = ?", args, null), 5));
    }

    public static ArrayList getPendingVoteChecks(final Context context) {
        String[] args = new String[]{String.valueOf(0)};
        // Pending vote checks are those with status 0, the same rows countPendingVoteChecks
        // counts.
        return Tools.toSpecificArray(cursorToList(context.getContentResolver().query(getUriForTable(4), getColumns(4), "status = ?", args, null), 4));
    }

    public static boolean hasPendingAny(Context context) {
        // Vote checks are counted first; farz are queried only when no vote check is pending.
        return hasPendingVoteChecks(context) || hasPendingFarz(context);
    }

    public static boolean hasPendingVoteChecks(Context context) {
        return countPendingVoteChecks(context) > 0;
    }


    public static ArrayList getResultsOfType(Context context, final int resultType) {
        // Shared by the three results getters above: type 1 rows feed RKalam, 2 RList and 3
        // RCandidate.
        String[] args = new String[]{String.valueOf(resultType)};
        return Tools.toSpecificArray(cursorToList(context.getContentResolver().query(getUriForTable(6), getColumns(6), "resultsType = ?", args, null), 6));
    }


}
