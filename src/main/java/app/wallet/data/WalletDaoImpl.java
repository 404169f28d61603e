/*
 * Reads and writes TopUpState rows in the wallets table of a Room database, serving as the
 * CouponStore implementation. The constructor prepares four entity adapters and one shared delete
 * statement. Each adapter pairs a SQL string with a bind step that copies TopUpState fields into
 * numbered placeholders in column order. getAll and getOtherWallets run a SELECT, turn each cursor
 * row into a new TopUpState and return the list, while insertAll and deleteAll write inside a
 * transaction. Every database method here asserts it is off the main thread, so callers must run
 * them on a background thread.
 */
package app.wallet.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.wallet.model.TopUpState;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class WalletDaoImpl implements CouponStore {
    /**
     * Every adapter and statement below is built on this database, which also supplies the
     * transactions and the main-thread check used by the query methods.
     */
    public final RoomDatabase database;
    /**
     * Its conflict clause is OR REPLACE, so a row whose walletId already exists is deleted and
     * written again instead of raising a constraint error.
     */
    public final EntityInsertionAdapter<TopUpState> insertionAdapter;
    /**
     * Used by insertAll. With OR ABORT, a row that breaks a constraint such as a duplicate
     * walletId stops the statement and throws, rather than overwriting the stored row.
     */
    public final EntityInsertionAdapter<TopUpState> insertOrAbortAdapter;
    /**
     * Matches rows by walletId alone, which is the key column the delete and update statements
     * below compare against.
     */
    public final EntityDeletionOrUpdateAdapter<TopUpState> deletionAdapter;
    /**
     * Binds 21 values: the 20 SET columns followed by walletId once more for the WHERE clause.
     */
    public final EntityDeletionOrUpdateAdapter<TopUpState> updateAdapter;
    /**
     * One compiled statement that deleteAll reuses; each acquire must be paired with a release so
     * the next caller can take it.
     */
    public final SharedSQLiteStatement clearStatement;

    public WalletDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<TopUpState>(roomDatabase) {
            @Override
            public String createQuery() {
                // The column list fixes the placeholder numbers used in bind: walletId is 1 and
                // apiUrl is 20. A new column must be added here and in bind at the same position,
                // or values land in the wrong columns.
                return "INSERT OR REPLACE INTO `wallets` (`walletId`,`isMaster`,`walletName`,`ownerStoreId`,`currency`,`behaviourId`,`excludedModules`,`activatedAt`,`hasRefill`,`hasLoyalty`,`hasCoupon`,`hasTransfer`,`walletCustomData`,`walletDisplayName`,`hasVCoupon`,`currencyId`,`partnerCode`,`hasTransferToCash`,`environmentCode`,`apiUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, TopUpState topUpState) {
                // The numeric fields at positions 1, 4, 6 and 16 are bound directly. Each string
                // field gets bindNull when it is null, because bindString does not accept a null
                // value.
                supportSQLiteStatement.bindLong(1, topUpState.id);
                if (topUpState.isMaster == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, topUpState.isMaster);
                }
                if (topUpState.name == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, topUpState.name);
                }
                supportSQLiteStatement.bindLong(4, topUpState.ownerStoreId);
                if (topUpState.currency == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, topUpState.currency);
                }
                // behaviourId is widened to long for bindLong; getAll and getOtherWallets read it
                // back with getInt.
                supportSQLiteStatement.bindLong(6, (long) topUpState.behaviourId);
                if (topUpState.excludedModules == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, topUpState.excludedModules);
                }
                if (topUpState.activatedAt == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, topUpState.activatedAt);
                }
                if (topUpState.hasRefill == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, topUpState.hasRefill);
                }
                if (topUpState.hasLoyalty == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, topUpState.hasLoyalty);
                }
                if (topUpState.hasCoupon == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, topUpState.hasCoupon);
                }
                if (topUpState.hasTransfer == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, topUpState.hasTransfer);
                }
                if (topUpState.walletCustomData == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, topUpState.walletCustomData);
                }
                if (topUpState.walletDisplayName == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, topUpState.walletDisplayName);
                }
                if (topUpState.hasVCoupon == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, topUpState.hasVCoupon);
                }
                // currencyId is widened to long for binding in the same way and read back with
                // getInt.
                supportSQLiteStatement.bindLong(16, (long) topUpState.currencyId);
                if (topUpState.partnerCode == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, topUpState.partnerCode);
                }
                if (topUpState.hasTransferToCash == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindString(18, topUpState.hasTransferToCash);
                }
                if (topUpState.environmentCode == null) {
                    supportSQLiteStatement.bindNull(19);
                } else {
                    supportSQLiteStatement.bindString(19, topUpState.environmentCode);
                }
                if (topUpState.apiUrl == null) {
                    supportSQLiteStatement.bindNull(20);
                } else {
                    supportSQLiteStatement.bindString(20, topUpState.apiUrl);
                }
            }
        };
        this.insertOrAbortAdapter = new EntityInsertionAdapter<TopUpState>(roomDatabase) {
            @Override
            public String createQuery() {
                // Same columns and bind order as the replace adapter; the only difference is the
                // conflict clause, which makes a duplicate key fail instead of replacing the row.
                return "INSERT OR ABORT INTO `wallets` (`walletId`,`isMaster`,`walletName`,`ownerStoreId`,`currency`,`behaviourId`,`excludedModules`,`activatedAt`,`hasRefill`,`hasLoyalty`,`hasCoupon`,`hasTransfer`,`walletCustomData`,`walletDisplayName`,`hasVCoupon`,`currencyId`,`partnerCode`,`hasTransferToCash`,`environmentCode`,`apiUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, TopUpState topUpState) {
                // This bind body matches the replace adapter field for field, so any change to one
                // has to be copied into the other.
                supportSQLiteStatement.bindLong(1, topUpState.id);
                if (topUpState.isMaster == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, topUpState.isMaster);
                }
                if (topUpState.name == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, topUpState.name);
                }
                supportSQLiteStatement.bindLong(4, topUpState.ownerStoreId);
                if (topUpState.currency == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, topUpState.currency);
                }
                supportSQLiteStatement.bindLong(6, (long) topUpState.behaviourId);
                if (topUpState.excludedModules == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, topUpState.excludedModules);
                }
                if (topUpState.activatedAt == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, topUpState.activatedAt);
                }
                if (topUpState.hasRefill == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, topUpState.hasRefill);
                }
                if (topUpState.hasLoyalty == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, topUpState.hasLoyalty);
                }
                if (topUpState.hasCoupon == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, topUpState.hasCoupon);
                }
                if (topUpState.hasTransfer == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, topUpState.hasTransfer);
                }
                if (topUpState.walletCustomData == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, topUpState.walletCustomData);
                }
                if (topUpState.walletDisplayName == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, topUpState.walletDisplayName);
                }
                if (topUpState.hasVCoupon == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, topUpState.hasVCoupon);
                }
                supportSQLiteStatement.bindLong(16, (long) topUpState.currencyId);
                if (topUpState.partnerCode == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, topUpState.partnerCode);
                }
                if (topUpState.hasTransferToCash == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindString(18, topUpState.hasTransferToCash);
                }
                if (topUpState.environmentCode == null) {
                    supportSQLiteStatement.bindNull(19);
                } else {
                    supportSQLiteStatement.bindString(19, topUpState.environmentCode);
                }
                if (topUpState.apiUrl == null) {
                    supportSQLiteStatement.bindNull(20);
                } else {
                    supportSQLiteStatement.bindString(20, topUpState.apiUrl);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TopUpState>(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the only parameter, so the row to delete is picked by walletId
                // alone, whatever values the other fields hold.
                return "DELETE FROM `wallets` WHERE `walletId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, TopUpState topUpState) {
                // Only the key is bound, so an object carrying just the right id is enough to
                // delete its row.
                supportSQLiteStatement.bindLong(1, topUpState.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<TopUpState>(roomDatabase) {
            @Override
            public String createQuery() {
                // The SET list also writes walletId, setting the key to the value it already has,
                // because the same id is bound to the WHERE placeholder at position 21.
                return "UPDATE OR ABORT `wallets` SET `walletId` = ?,`isMaster` = ?,`walletName` = ?,`ownerStoreId` = ?,`currency` = ?,`behaviourId` = ?,`excludedModules` = ?,`activatedAt` = ?,`hasRefill` = ?,`hasLoyalty` = ?,`hasCoupon` = ?,`hasTransfer` = ?,`walletCustomData` = ?,`walletDisplayName` = ?,`hasVCoupon` = ?,`currencyId` = ?,`partnerCode` = ?,`hasTransferToCash` = ?,`environmentCode` = ?,`apiUrl` = ? WHERE `walletId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, TopUpState topUpState) {
                // Positions 1 to 20 follow the same order as the insert adapters; position 21
                // belongs to the WHERE clause.
                supportSQLiteStatement.bindLong(1, topUpState.id);
                if (topUpState.isMaster == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, topUpState.isMaster);
                }
                if (topUpState.name == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, topUpState.name);
                }
                supportSQLiteStatement.bindLong(4, topUpState.ownerStoreId);
                if (topUpState.currency == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, topUpState.currency);
                }
                supportSQLiteStatement.bindLong(6, (long) topUpState.behaviourId);
                if (topUpState.excludedModules == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, topUpState.excludedModules);
                }
                if (topUpState.activatedAt == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, topUpState.activatedAt);
                }
                if (topUpState.hasRefill == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, topUpState.hasRefill);
                }
                if (topUpState.hasLoyalty == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, topUpState.hasLoyalty);
                }
                if (topUpState.hasCoupon == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, topUpState.hasCoupon);
                }
                if (topUpState.hasTransfer == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, topUpState.hasTransfer);
                }
                if (topUpState.walletCustomData == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, topUpState.walletCustomData);
                }
                if (topUpState.walletDisplayName == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, topUpState.walletDisplayName);
                }
                if (topUpState.hasVCoupon == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, topUpState.hasVCoupon);
                }
                supportSQLiteStatement.bindLong(16, (long) topUpState.currencyId);
                if (topUpState.partnerCode == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, topUpState.partnerCode);
                }
                if (topUpState.hasTransferToCash == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindString(18, topUpState.hasTransferToCash);
                }
                if (topUpState.environmentCode == null) {
                    supportSQLiteStatement.bindNull(19);
                } else {
                    supportSQLiteStatement.bindString(19, topUpState.environmentCode);
                }
                if (topUpState.apiUrl == null) {
                    supportSQLiteStatement.bindNull(20);
                } else {
                    supportSQLiteStatement.bindString(20, topUpState.apiUrl);
                }
                // The WHERE value is the object's own id. For example, id 7 updates the row with
                // walletId 7, and if no row has that id nothing changes and no error is raised.
                supportSQLiteStatement.bindLong(21, topUpState.id);
            }
        };
        this.clearStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row in wallets is removed in one statement.
                return "DELETE FROM wallets";
            }
        };
    }

    /**
     * The returned list is immutable, so calling add on it throws UnsupportedOperationException;
     * it is also not backed by the database.
     */
    public static List<TopUpState> emptyWallets() {
        return Collections.emptyList();
    }

    @Override
    public List<TopUpState> getAll() {
        // A pooled query with zero arguments; it must go back to the pool through release, which
        // the finally block does.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM wallets", 0);
        // Throws IllegalStateException when called on the main thread, unless the database was
        // built to allow main-thread queries.
        this.database.assertNotMainThread();
        // false means the cursor is not first copied into memory, and null means no cancellation
        // signal is passed.
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        List<TopUpState> arrayList;
        try {
            // Each column index is looked up once by name before the loop. SELECT * can return
            // columns in table order, so the lookups avoid depending on that order, and a missing
            // column throws IllegalArgumentException before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "walletId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "isMaster");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "walletName");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "ownerStoreId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "currency");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "behaviourId");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "excludedModules");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "activatedAt");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "hasRefill");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "hasLoyalty");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "hasCoupon");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "hasTransfer");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "walletCustomData");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "walletDisplayName");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "hasVCoupon");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "currencyId");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "partnerCode");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "hasTransferToCash");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "environmentCode");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "apiUrl");
            // Sized to the row count. An empty table gives an empty, mutable list, never null.
            arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // A fresh object per row, so entries in the returned list never share state.
                TopUpState topUpState = new TopUpState();
                // Numeric columns are read straight through getLong or getInt with no isNull
                // check.
                topUpState.id = query.getLong(columnIndexOrThrow);
                // String columns check isNull first so that SQL NULL maps to a Java null, which
                // the insert adapters turn back into bindNull.
                if (query.isNull(columnIndexOrThrow2)) {
                    topUpState.isMaster = null;
                } else {
                    topUpState.isMaster = query.getString(columnIndexOrThrow2);
                }
                if (query.isNull(columnIndexOrThrow3)) {
                    topUpState.name = null;
                } else {
                    topUpState.name = query.getString(columnIndexOrThrow3);
                }
                topUpState.ownerStoreId = query.getLong(columnIndexOrThrow4);
                if (query.isNull(columnIndexOrThrow5)) {
                    topUpState.currency = null;
                } else {
                    topUpState.currency = query.getString(columnIndexOrThrow5);
                }
                // behaviourId is read as an int to match the int that the adapters widen to long.
                topUpState.behaviourId = query.getInt(columnIndexOrThrow6);
                if (query.isNull(columnIndexOrThrow7)) {
                    topUpState.excludedModules = null;
                } else {
                    topUpState.excludedModules = query.getString(columnIndexOrThrow7);
                }
                if (query.isNull(columnIndexOrThrow8)) {
                    topUpState.activatedAt = null;
                } else {
                    topUpState.activatedAt = query.getString(columnIndexOrThrow8);
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    topUpState.hasRefill = null;
                } else {
                    topUpState.hasRefill = query.getString(columnIndexOrThrow9);
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    topUpState.hasLoyalty = null;
                } else {
                    topUpState.hasLoyalty = query.getString(columnIndexOrThrow10);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    topUpState.hasCoupon = null;
                } else {
                    topUpState.hasCoupon = query.getString(columnIndexOrThrow11);
                }
                if (query.isNull(columnIndexOrThrow12)) {
                    topUpState.hasTransfer = null;
                } else {
                    topUpState.hasTransfer = query.getString(columnIndexOrThrow12);
                }
                if (query.isNull(columnIndexOrThrow13)) {
                    topUpState.walletCustomData = null;
                } else {
                    topUpState.walletCustomData = query.getString(columnIndexOrThrow13);
                }
                if (query.isNull(columnIndexOrThrow14)) {
                    topUpState.walletDisplayName = null;
                } else {
                    topUpState.walletDisplayName = query.getString(columnIndexOrThrow14);
                }
                if (query.isNull(columnIndexOrThrow15)) {
                    topUpState.hasVCoupon = null;
                } else {
                    topUpState.hasVCoupon = query.getString(columnIndexOrThrow15);
                }
                topUpState.currencyId = query.getInt(columnIndexOrThrow16);
                if (query.isNull(columnIndexOrThrow17)) {
                    topUpState.partnerCode = null;
                } else {
                    topUpState.partnerCode = query.getString(columnIndexOrThrow17);
                }
                if (query.isNull(columnIndexOrThrow18)) {
                    topUpState.hasTransferToCash = null;
                } else {
                    topUpState.hasTransferToCash = query.getString(columnIndexOrThrow18);
                }
                if (query.isNull(columnIndexOrThrow19)) {
                    topUpState.environmentCode = null;
                } else {
                    topUpState.environmentCode = query.getString(columnIndexOrThrow19);
                }
                if (query.isNull(columnIndexOrThrow20)) {
                    topUpState.apiUrl = null;
                } else {
                    topUpState.apiUrl = query.getString(columnIndexOrThrow20);
                }
                // Rows are added in cursor order. SELECT has no ORDER BY, so the list order is
                // whatever SQLite returns.
                arrayList.add(topUpState);
            }
        } finally {
            // Runs even when a column lookup throws, so the cursor is always closed and the pooled
            // query always released; the list is returned only after both.
            query.close();
            acquire.release();
        }
        return arrayList;
    }

    @Override
    public void insertAll(List<TopUpState> list) {
        // The check comes before beginTransaction, so a main-thread call fails without opening a
        // transaction.
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // Inserts the list entries one by one with the same compiled statement. An empty list
            // inserts nothing, and the transaction still commits.
            this.insertOrAbortAdapter.insert(list);
            // Reached only if every insert succeeded. If an exception skips this line,
            // endTransaction rolls back: with three entries where the second duplicates a stored
            // walletId, none of the three are kept.
            this.database.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing or rolling back depending on whether it was
            // marked successful.
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotMainThread();
        // The shared statement is taken before the transaction starts and handed back only after
        // the transaction ends.
        SupportSQLiteStatement acquire = this.clearStatement.acquire();
        this.database.beginTransaction();
        try {
            // The number of deleted rows is returned by executeUpdateDelete but discarded; an
            // empty table simply deletes zero rows.
            acquire.executeUpdateDelete();
            // Without this mark, endTransaction would roll the delete back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after endTransaction so the statement stays held for the whole transaction,
            // including when the delete throws.
            this.clearStatement.release(acquire);
        }
    }

    // Returns every wallet except the one with the given id.
    @Override
    public List<TopUpState> getOtherWallets(long walletId) {
        // One argument slot; the walletId placeholder must be bound before the query runs.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM wallets WHERE walletId != ?", 1);
        // With walletId 5 and stored ids 3, 5 and 9, the result holds the rows for 3 and 9. An id
        // with no row returns every wallet.
        acquire.bindLong(1, walletId);
        // The check runs after binding but before any cursor is opened.
        this.database.assertNotMainThread();
        // Same cursor options as getAll: no in-memory copy and no cancellation signal.
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        List<TopUpState> arrayList;
        try {
            // Column mapping is identical to getAll, so a schema change has to be made in both
            // methods in the same way.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "walletId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "isMaster");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "walletName");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "ownerStoreId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "currency");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "behaviourId");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "excludedModules");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "activatedAt");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "hasRefill");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "hasLoyalty");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "hasCoupon");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "hasTransfer");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "walletCustomData");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "walletDisplayName");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "hasVCoupon");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "currencyId");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "partnerCode");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "hasTransferToCash");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "environmentCode");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "apiUrl");
            // Sized to the filtered row count; when the table holds only the given wallet, or is
            // empty, the list is empty.
            arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                TopUpState topUpState = new TopUpState();
                // Numeric fields are read without a null check, the same way as in getAll.
                topUpState.id = query.getLong(columnIndexOrThrow);
                // Each string field maps SQL NULL to Java null, as in getAll.
                if (query.isNull(columnIndexOrThrow2)) {
                    topUpState.isMaster = null;
                } else {
                    topUpState.isMaster = query.getString(columnIndexOrThrow2);
                }
                if (query.isNull(columnIndexOrThrow3)) {
                    topUpState.name = null;
                } else {
                    topUpState.name = query.getString(columnIndexOrThrow3);
                }
                topUpState.ownerStoreId = query.getLong(columnIndexOrThrow4);
                if (query.isNull(columnIndexOrThrow5)) {
                    topUpState.currency = null;
                } else {
                    topUpState.currency = query.getString(columnIndexOrThrow5);
                }
                // behaviourId is read back as an int, matching how the adapters bind it.
                topUpState.behaviourId = query.getInt(columnIndexOrThrow6);
                if (query.isNull(columnIndexOrThrow7)) {
                    topUpState.excludedModules = null;
                } else {
                    topUpState.excludedModules = query.getString(columnIndexOrThrow7);
                }
                if (query.isNull(columnIndexOrThrow8)) {
                    topUpState.activatedAt = null;
                } else {
                    topUpState.activatedAt = query.getString(columnIndexOrThrow8);
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    topUpState.hasRefill = null;
                } else {
                    topUpState.hasRefill = query.getString(columnIndexOrThrow9);
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    topUpState.hasLoyalty = null;
                } else {
                    topUpState.hasLoyalty = query.getString(columnIndexOrThrow10);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    topUpState.hasCoupon = null;
                } else {
                    topUpState.hasCoupon = query.getString(columnIndexOrThrow11);
                }
                if (query.isNull(columnIndexOrThrow12)) {
                    topUpState.hasTransfer = null;
                } else {
                    topUpState.hasTransfer = query.getString(columnIndexOrThrow12);
                }
                if (query.isNull(columnIndexOrThrow13)) {
                    topUpState.walletCustomData = null;
                } else {
                    topUpState.walletCustomData = query.getString(columnIndexOrThrow13);
                }
                if (query.isNull(columnIndexOrThrow14)) {
                    topUpState.walletDisplayName = null;
                } else {
                    topUpState.walletDisplayName = query.getString(columnIndexOrThrow14);
                }
                if (query.isNull(columnIndexOrThrow15)) {
                    topUpState.hasVCoupon = null;
                } else {
                    topUpState.hasVCoupon = query.getString(columnIndexOrThrow15);
                }
                // currencyId is read as an int, matching the widened long written by the adapters.
                topUpState.currencyId = query.getInt(columnIndexOrThrow16);
                if (query.isNull(columnIndexOrThrow17)) {
                    topUpState.partnerCode = null;
                } else {
                    topUpState.partnerCode = query.getString(columnIndexOrThrow17);
                }
                if (query.isNull(columnIndexOrThrow18)) {
                    topUpState.hasTransferToCash = null;
                } else {
                    topUpState.hasTransferToCash = query.getString(columnIndexOrThrow18);
                }
                if (query.isNull(columnIndexOrThrow19)) {
                    topUpState.environmentCode = null;
                } else {
                    topUpState.environmentCode = query.getString(columnIndexOrThrow19);
                }
                if (query.isNull(columnIndexOrThrow20)) {
                    topUpState.apiUrl = null;
                } else {
                    topUpState.apiUrl = query.getString(columnIndexOrThrow20);
                }
                // Rows come back in SQLite's order, since there is no ORDER BY.
                arrayList.add(topUpState);
            }
        } finally {
            // Closing the cursor and releasing the query in finally keeps the query pool from
            // leaking entries when mapping fails partway.
            query.close();
            acquire.release();
        }
        // The list is returned only after the cursor is closed; the objects in it no longer depend
        // on the cursor.
        return arrayList;
    }
}
