package com.quadatro.viva.welvovex.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.wallet.data.BillDao;
import app.wallet.data.BillDaoImpl;
import app.wallet.data.CouponDao;
import app.wallet.data.CouponDaoImpl;
import app.wallet.data.CouponStore;
import app.wallet.data.WalletDaoImpl;
import app.wallet.data.WalletEnvironmentDaoImpl;
import app.wallet.data.WalletEnvironmentWriter;

/**
 * Implementation of WelvoVexDatabase, found by Room.databaseBuilder under this name. The tables
 * hold exactly the columns that the DAO implementations in app.wallet.data read and write.
 */
public final class WelvoVexDatabase_Impl extends WelvoVexDatabase {
  public static final String[] TABLES = {"wallets", "bills", "coupons", "wallet_environment"};

  public volatile CouponStore _walletDao;
  public volatile BillDao _billDao;
  public volatile CouponDao _couponDao;
  public volatile WalletEnvironmentWriter _walletEnvironmentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wallets` (`walletId` INTEGER NOT NULL, `isMaster` TEXT, `walletName` TEXT, `ownerStoreId` INTEGER NOT NULL, `currency` TEXT, `behaviourId` INTEGER NOT NULL, `excludedModules` TEXT, `activatedAt` TEXT, `hasRefill` TEXT, `hasLoyalty` TEXT, `hasCoupon` TEXT, `hasTransfer` TEXT, `walletCustomData` TEXT, `walletDisplayName` TEXT, `hasVCoupon` TEXT, `currencyId` INTEGER NOT NULL, `partnerCode` TEXT, `hasTransferToCash` TEXT, `environmentCode` TEXT, `apiUrl` TEXT, PRIMARY KEY(`walletId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bills` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `reference` TEXT, `is_auto_payment` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `coupons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `name` TEXT, `amount` INTEGER NOT NULL, `currency` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wallet_environment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `environmentCode` TEXT, `apiUrl` TEXT, `environmentName` TEXT, `hasWallet` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)",
            new Object[] {IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          final TableInfo _existing = TableInfo.read(_db, _table);
          if (_existing.columns.isEmpty()) {
            return new RoomOpenHelper.ValidationResult(false, _table + " is missing");
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_config.context)
        .name(_config.name)
        .callback(_openCallback)
        .build();
    return _config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /** Fixed for schema version 1; the tables above change only with a new version. */
  public static final String IDENTITY_HASH = "welvovex-1";

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CouponStore getWalletDao() {
    if (_walletDao == null) {
      synchronized (this) {
        if (_walletDao == null) {
          _walletDao = new WalletDaoImpl(this);
        }
      }
    }
    return _walletDao;
  }

  @Override
  public BillDao getBillDao() {
    if (_billDao == null) {
      synchronized (this) {
        if (_billDao == null) {
          _billDao = new BillDaoImpl(this);
        }
      }
    }
    return _billDao;
  }

  @Override
  public CouponDao getCouponDao() {
    if (_couponDao == null) {
      synchronized (this) {
        if (_couponDao == null) {
          _couponDao = new CouponDaoImpl(this);
        }
      }
    }
    return _couponDao;
  }

  @Override
  public WalletEnvironmentWriter getWalletEnvironmentDao() {
    if (_walletEnvironmentDao == null) {
      synchronized (this) {
        if (_walletEnvironmentDao == null) {
          _walletEnvironmentDao = new WalletEnvironmentDaoImpl(this);
        }
      }
    }
    return _walletEnvironmentDao;
  }
}
