/*
 * Concrete Room database behind EServicesDatabase: it supplies the schema, the open and validation
 * hooks, the table list for change tracking and the lazily cached DAO objects. createOpenHelper
 * wraps a RoomOpenHelper whose delegate creates all eight tables for a new file and drops them on
 * destructive migration. After a create or a migration, the delegate checks each table against an
 * expected TableInfo. The schema version 3 and the two hashes given to RoomOpenHelper decide
 * whether an existing file is opened, migrated or rejected. Every DAO getter follows one pattern:
 * a volatile cache field, an unlocked read and a second check under synchronized(this).
 */
package com.quadatro.viva.activities.services.eservices;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The Db Impl for the {@link EServicesDatabase}
 *
 */
@SuppressWarnings("unchecked")
public final class EServicesDatabase_Impl extends EServicesDatabase {

  /**
   * Each cache field is written at most once under synchronized(this) and then read without
   * locking. volatile makes that unlocked read see a fully constructed DAO.
   */
  public volatile EServicesLoader migrationDaoCache;

  public volatile EServicesLoader.ListDao categoryOrderDaoCache;

  public volatile EServicesLoader.CountryDao countryDaoCache;

  public volatile EServicesLoader.CategoryCallback categoryDaoCache;

  public volatile EServicesLoader.BrandCallback brandDaoCache;

  public volatile EServicesLoader.FavouriteRepository productDaoCache;

  public volatile EServicesLoader.FavouriteDao favouriteDaoCache;

  public volatile EServicesLoader.SubBrandCallback subBrandDaoCache;

  public volatile EServicesLoader.ProductDao productFromApiDaoCache;

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // This schema has no FTS shadow tables and no views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names for change notifications are the same eight tables created in createAllTables;
    // room_master_table is not among them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favourite_table","country_table","category_table","subBrand_table","brand_table","product_table","product_from_api_table","category_order");
  }

  /**
   * Empties all eight tables, unlike EServicesDatabase.runStatements, which leaves favourite_table
   * and category_order untouched.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, before any table is touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the RoomDatabase transaction calls rather than the raw handle's, so all eight DELETEs
      // commit together or roll back together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favourite_table`");
      _db.execSQL("DELETE FROM `country_table`");
      _db.execSQL("DELETE FROM `category_table`");
      _db.execSQL("DELETE FROM `subBrand_table`");
      _db.execSQL("DELETE FROM `brand_table`");
      _db.execSQL("DELETE FROM `product_table`");
      _db.execSQL("DELETE FROM `product_from_api_table`");
      _db.execSQL("DELETE FROM `category_order`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs, then VACUUM compacts the file.
      // SQLite rejects VACUUM inside a transaction, so the inTransaction check skips it while an
      // outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _config) {
    // Delegate version 3 is the current schema version. Together with the identity hash and legacy
    // hash passed after the delegate, it is compared with the file's stored version and
    // room_master_table entry to choose between create, migrate and mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(_config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each CREATE must agree column for column with the expected table built in onValidateSchema below. A
        // database created here must pass that same check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_table` (`favProductID` INTEGER NOT NULL, `favProduct` TEXT, PRIMARY KEY(`favProductID`))");
        // config is nullable TEXT here, the same shape migration2To3 adds to older files.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `country_table` (`countryID` INTEGER NOT NULL, `countryName` TEXT, `operatorStoreID` INTEGER NOT NULL, `countryFlagImage` TEXT, `currency` TEXT, `config` TEXT, `categories` TEXT, PRIMARY KEY(`countryID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_table` (`categoryID` INTEGER NOT NULL, `categoryName` TEXT, `countryID` INTEGER NOT NULL, `brands` TEXT, PRIMARY KEY(`categoryID`))");
        // subBrand_table is keyed on the pair, so one subBrandID may appear once under each
        // brandID.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subBrand_table` (`subBrandID` INTEGER NOT NULL, `subBrandName` TEXT, `brandID` INTEGER NOT NULL, `products` TEXT, PRIMARY KEY(`subBrandID`, `brandID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `brand_table` (`brandID` INTEGER NOT NULL, `brandName` TEXT, `categoryID` INTEGER NOT NULL, `imagePath` TEXT, `subBrands` TEXT, PRIMARY KEY(`brandID`))");
        // hasDTU's DEFAULT 'F' must be written the same way here, in migration1To2's ALTER, and as
        // the "'F'" default in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_table` (`productID` INTEGER NOT NULL, `productName` TEXT, `productPrice` REAL NOT NULL, `currency` TEXT, `subBrandID` INTEGER NOT NULL, `imagePath` TEXT, `hasDTU` TEXT DEFAULT 'F', PRIMARY KEY(`productID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_from_api_table` (`productId` INTEGER NOT NULL, `productName` TEXT, `productPrice` REAL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT, `brandId` INTEGER NOT NULL, `brandName` TEXT, `serviceId` INTEGER NOT NULL, `biPath` TEXT, `piPath` TEXT, `subBrandId` INTEGER NOT NULL, `subBrandName` TEXT, `hasDTU` TEXT DEFAULT 'F', `countryId` INTEGER NOT NULL, PRIMARY KEY(`productId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_order` (`countryID` INTEGER NOT NULL, `categoryID` INTEGER NOT NULL, `displayOrder` INTEGER NOT NULL, PRIMARY KEY(`countryID`, `categoryID`))");
        // room_master_table holds the identity hash. Neither dropAllTables nor clearAllTables
        // touches it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under the fixed row id 42. It must equal the first hash string
        // passed to RoomOpenHelper, since later opens compare the two.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f811e09ee2a80359f8af576ed5720f33')");
      }

      // Drops the eight tables that createAllTables makes, before the delegate recreates them.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `favourite_table`");
        _db.execSQL("DROP TABLE IF EXISTS `country_table`");
        _db.execSQL("DROP TABLE IF EXISTS `category_table`");
        _db.execSQL("DROP TABLE IF EXISTS `subBrand_table`");
        _db.execSQL("DROP TABLE IF EXISTS `brand_table`");
        _db.execSQL("DROP TABLE IF EXISTS `product_table`");
        _db.execSQL("DROP TABLE IF EXISTS `product_from_api_table`");
        _db.execSQL("DROP TABLE IF EXISTS `category_order`");
        // A null mCallbacks skips notification. _size is read once, so entries added during the loop are
        // not visited.
        if (EServicesDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = EServicesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) EServicesDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      // Only notifies callbacks. Tables are created in createAllTables, not here.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (EServicesDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = EServicesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) EServicesDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      // mDatabase is assigned before internalInitInvalidationTracker and the callbacks run, so both see the handle already stored.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        EServicesDatabase_Impl.this.mDatabase = _db;
        EServicesDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (EServicesDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = EServicesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) EServicesDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      // Nothing has to be prepared before the migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Called after the migrations finish. No table in this schema is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Runs after a create or a migration. It compares each table read from the file with its
      // expected TableInfo in a fixed order and returns on the first mismatch, giving the expected
      // and found shapes in the message. Example: a version 2 file migrated without the config
      // column passes favourite_table, then fails at country_table, the second check.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFavouriteTable = new HashMap<String, TableInfo.Column>(2);
        // Column arguments: name, type affinity, NOT NULL flag, position in the primary key (0
        // means not in the key) and default SQL. The last argument is 1 for every column.
        // favProductID is a NOT NULL INTEGER at key position 1 with no default.
        _columnsFavouriteTable.put("favProductID", new TableInfo.Column("favProductID", "INTEGER", true, 1, null, 1));
        _columnsFavouriteTable.put("favProduct", new TableInfo.Column("favProduct", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are declared, so both sets start empty.
        final HashSet _foreignKeysFavouriteTable = new HashSet(0);
        final HashSet _indicesFavouriteTable = new HashSet(0);
        final TableInfo _infoFavouriteTable = new TableInfo("favourite_table", _columnsFavouriteTable, _foreignKeysFavouriteTable, _indicesFavouriteTable);
        final TableInfo _existingFavouriteTable = TableInfo.read(_db, "favourite_table");
        if (! _infoFavouriteTable.equals(_existingFavouriteTable)) {
          return new RoomOpenHelper.ValidationResult(false, "favourite_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Favourite).\n"
                  + " Expected:\n" + _infoFavouriteTable + "\n"
                  + " Found:\n" + _existingFavouriteTable);
        }
        final HashMap<String, TableInfo.Column> _columnsCountryTable = new HashMap<String, TableInfo.Column>(7);
        _columnsCountryTable.put("countryID", new TableInfo.Column("countryID", "INTEGER", true, 1, null, 1));
        _columnsCountryTable.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, 1));
        // operatorStoreID is NOT NULL but not part of the key, hence key position 0.
        _columnsCountryTable.put("operatorStoreID", new TableInfo.Column("operatorStoreID", "INTEGER", true, 0, null, 1));
        _columnsCountryTable.put("countryFlagImage", new TableInfo.Column("countryFlagImage", "TEXT", false, 0, null, 1));
        _columnsCountryTable.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, 1));
        // Expected as nullable TEXT with no default, which is what migration2To3's ALTER produces.
        _columnsCountryTable.put("config", new TableInfo.Column("config", "TEXT", false, 0, null, 1));
        _columnsCountryTable.put("categories", new TableInfo.Column("categories", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysCountryTable = new HashSet(0);
        final HashSet _indicesCountryTable = new HashSet(0);
        final TableInfo _infoCountryTable = new TableInfo("country_table", _columnsCountryTable, _foreignKeysCountryTable, _indicesCountryTable);
        final TableInfo _existingCountryTable = TableInfo.read(_db, "country_table");
        if (! _infoCountryTable.equals(_existingCountryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "country_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Country).\n"
                  + " Expected:\n" + _infoCountryTable + "\n"
                  + " Found:\n" + _existingCountryTable);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryTable = new HashMap<String, TableInfo.Column>(4);
        _columnsCategoryTable.put("categoryID", new TableInfo.Column("categoryID", "INTEGER", true, 1, null, 1));
        _columnsCategoryTable.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0, null, 1));
        _columnsCategoryTable.put("countryID", new TableInfo.Column("countryID", "INTEGER", true, 0, null, 1));
        _columnsCategoryTable.put("brands", new TableInfo.Column("brands", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysCategoryTable = new HashSet(0);
        final HashSet _indicesCategoryTable = new HashSet(0);
        final TableInfo _infoCategoryTable = new TableInfo("category_table", _columnsCategoryTable, _foreignKeysCategoryTable, _indicesCategoryTable);
        final TableInfo _existingCategoryTable = TableInfo.read(_db, "category_table");
        if (! _infoCategoryTable.equals(_existingCategoryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "category_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Category).\n"
                  + " Expected:\n" + _infoCategoryTable + "\n"
                  + " Found:\n" + _existingCategoryTable);
        }
        final HashMap<String, TableInfo.Column> _columnsSubBrandTable = new HashMap<String, TableInfo.Column>(4);
        _columnsSubBrandTable.put("subBrandID", new TableInfo.Column("subBrandID", "INTEGER", true, 1, null, 1));
        _columnsSubBrandTable.put("subBrandName", new TableInfo.Column("subBrandName", "TEXT", false, 0, null, 1));
        // Composite key: subBrandID at position 1 and brandID at position 2, matching PRIMARY
        // KEY(subBrandID, brandID) in createAllTables.
        _columnsSubBrandTable.put("brandID", new TableInfo.Column("brandID", "INTEGER", true, 2, null, 1));
        _columnsSubBrandTable.put("products", new TableInfo.Column("products", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysSubBrandTable = new HashSet(0);
        final HashSet _indicesSubBrandTable = new HashSet(0);
        final TableInfo _infoSubBrandTable = new TableInfo("subBrand_table", _columnsSubBrandTable, _foreignKeysSubBrandTable, _indicesSubBrandTable);
        final TableInfo _existingSubBrandTable = TableInfo.read(_db, "subBrand_table");
        if (! _infoSubBrandTable.equals(_existingSubBrandTable)) {
          return new RoomOpenHelper.ValidationResult(false, "subBrand_table(com.quadatro.viva.activities.services.eservices.EServicesModel.SubBrand).\n"
                  + " Expected:\n" + _infoSubBrandTable + "\n"
                  + " Found:\n" + _existingSubBrandTable);
        }
        final HashMap<String, TableInfo.Column> _columnsBrandTable = new HashMap<String, TableInfo.Column>(5);
        _columnsBrandTable.put("brandID", new TableInfo.Column("brandID", "INTEGER", true, 1, null, 1));
        _columnsBrandTable.put("brandName", new TableInfo.Column("brandName", "TEXT", false, 0, null, 1));
        _columnsBrandTable.put("categoryID", new TableInfo.Column("categoryID", "INTEGER", true, 0, null, 1));
        _columnsBrandTable.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0, null, 1));
        _columnsBrandTable.put("subBrands", new TableInfo.Column("subBrands", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysBrandTable = new HashSet(0);
        final HashSet _indicesBrandTable = new HashSet(0);
        final TableInfo _infoBrandTable = new TableInfo("brand_table", _columnsBrandTable, _foreignKeysBrandTable, _indicesBrandTable);
        final TableInfo _existingBrandTable = TableInfo.read(_db, "brand_table");
        if (! _infoBrandTable.equals(_existingBrandTable)) {
          return new RoomOpenHelper.ValidationResult(false, "brand_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Brand).\n"
                  + " Expected:\n" + _infoBrandTable + "\n"
                  + " Found:\n" + _existingBrandTable);
        }
        final HashMap<String, TableInfo.Column> _columnsProductTable = new HashMap<String, TableInfo.Column>(7);
        _columnsProductTable.put("productID", new TableInfo.Column("productID", "INTEGER", true, 1, null, 1));
        _columnsProductTable.put("productName", new TableInfo.Column("productName", "TEXT", false, 0, null, 1));
        // productPrice is NOT NULL in product_table, while the product_from_api_table column of
        // the same name below is nullable. Each must match its own CREATE.
        _columnsProductTable.put("productPrice", new TableInfo.Column("productPrice", "REAL", true, 0, null, 1));
        _columnsProductTable.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, 1));
        _columnsProductTable.put("subBrandID", new TableInfo.Column("subBrandID", "INTEGER", true, 0, null, 1));
        _columnsProductTable.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0, null, 1));
        // The default is recorded as the SQL text "'F'", quotes included, matching DEFAULT 'F' in
        // createAllTables and in migration1To2's ALTER.
        _columnsProductTable.put("hasDTU", new TableInfo.Column("hasDTU", "TEXT", false, 0, "'F'", 1));
        final HashSet _foreignKeysProductTable = new HashSet(0);
        final HashSet _indicesProductTable = new HashSet(0);
        final TableInfo _infoProductTable = new TableInfo("product_table", _columnsProductTable, _foreignKeysProductTable, _indicesProductTable);
        final TableInfo _existingProductTable = TableInfo.read(_db, "product_table");
        if (! _infoProductTable.equals(_existingProductTable)) {
          return new RoomOpenHelper.ValidationResult(false, "product_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Product).\n"
                  + " Expected:\n" + _infoProductTable + "\n"
                  + " Found:\n" + _existingProductTable);
        }
        // The fourteen expected columns are the same set that migration1To2 creates for version 1
        // files, with productId as the only key column.
        final HashMap<String, TableInfo.Column> _columnsProductFromApiTable = new HashMap<String, TableInfo.Column>(14);
        _columnsProductFromApiTable.put("productId", new TableInfo.Column("productId", "INTEGER", true, 1, null, 1));
        _columnsProductFromApiTable.put("productName", new TableInfo.Column("productName", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("productPrice", new TableInfo.Column("productPrice", "REAL", false, 0, null, 1));
        _columnsProductFromApiTable.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsProductFromApiTable.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("brandId", new TableInfo.Column("brandId", "INTEGER", true, 0, null, 1));
        _columnsProductFromApiTable.put("brandName", new TableInfo.Column("brandName", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("serviceId", new TableInfo.Column("serviceId", "INTEGER", true, 0, null, 1));
        _columnsProductFromApiTable.put("biPath", new TableInfo.Column("biPath", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("piPath", new TableInfo.Column("piPath", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("subBrandId", new TableInfo.Column("subBrandId", "INTEGER", true, 0, null, 1));
        _columnsProductFromApiTable.put("subBrandName", new TableInfo.Column("subBrandName", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("hasDTU", new TableInfo.Column("hasDTU", "TEXT", false, 0, "'F'", 1));
        _columnsProductFromApiTable.put("countryId", new TableInfo.Column("countryId", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysProductFromApiTable = new HashSet(0);
        final HashSet _indicesProductFromApiTable = new HashSet(0);
        final TableInfo _infoProductFromApiTable = new TableInfo("product_from_api_table", _columnsProductFromApiTable, _foreignKeysProductFromApiTable, _indicesProductFromApiTable);
        final TableInfo _existingProductFromApiTable = TableInfo.read(_db, "product_from_api_table");
        if (! _infoProductFromApiTable.equals(_existingProductFromApiTable)) {
          return new RoomOpenHelper.ValidationResult(false, "product_from_api_table(com.quadatro.viva.activities.services.eservices.EServicesModel.ProductFromAPI).\n"
                  + " Expected:\n" + _infoProductFromApiTable + "\n"
                  + " Found:\n" + _existingProductFromApiTable);
        }
        // Composite key (countryID, categoryID) in that order, the same in createAllTables and
        // migration2To3.
        final HashMap<String, TableInfo.Column> _columnsCategoryOrder = new HashMap<String, TableInfo.Column>(3);
        _columnsCategoryOrder.put("countryID", new TableInfo.Column("countryID", "INTEGER", true, 1, null, 1));
        _columnsCategoryOrder.put("categoryID", new TableInfo.Column("categoryID", "INTEGER", true, 2, null, 1));
        _columnsCategoryOrder.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysCategoryOrder = new HashSet(0);
        final HashSet _indicesCategoryOrder = new HashSet(0);
        final TableInfo _infoCategoryOrder = new TableInfo("category_order", _columnsCategoryOrder, _foreignKeysCategoryOrder, _indicesCategoryOrder);
        final TableInfo _existingCategoryOrder = TableInfo.read(_db, "category_order");
        if (! _infoCategoryOrder.equals(_existingCategoryOrder)) {
          return new RoomOpenHelper.ValidationResult(false, "category_order(com.quadatro.viva.activities.services.eservices.EServicesModel.CategoryOrder).\n"
                  + " Expected:\n" + _infoCategoryOrder + "\n"
                  + " Found:\n" + _existingCategoryOrder);
        }
        // Reached only when all eight tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f811e09ee2a80359f8af576ed5720f33", "89aa52069c0106e8c1f3210ea3ae80d3");
    // Builds the platform open helper through the configured factory, with the configured database
    // name and the RoomOpenHelper above as its callback, so every open goes through the create,
    // migrate and validate steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_config.context).name(_config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = _config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations; upgrades rely only on the two Migration objects registered in
    // getInstance.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set because no auto-migration is declared.
    return new HashSet<>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each key is a DAO interface type, and each value comes from getRequiredConverters on the
    // class its getter below constructs. Example: EServicesLoader.FavouriteRepository is paired
    // with ProductDao_Impl, the class getProductDao creates.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EServicesLoader.class, EServicesDatabase2.getRequiredConverters());
    _typeConvertersMap.put(EServicesLoader.FavouriteDao.class, FavouriteDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EServicesLoader.ListDao.class, CategoryOrderDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EServicesLoader.CountryDao.class, CountryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EServicesLoader.CategoryCallback.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EServicesLoader.SubBrandCallback.class, SubBrandDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EServicesLoader.BrandCallback.class, BrandDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EServicesLoader.FavouriteRepository.class, ProductDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EServicesLoader.ProductDao.class, ProductFromApiDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Unlocked read of the volatile cache first. On a miss, a second check under synchronized(this)
   * ensures that concurrent first calls create only one BrandDaoImpl, and every later call returns
   * that object.
   */
  @Override
  public EServicesLoader.BrandCallback getBrandDao() {
    if (brandDaoCache != null) {
      return brandDaoCache;
    } else {
      synchronized(this) {
        if(brandDaoCache == null) {
          brandDaoCache = new BrandDaoImpl(this);
        }
        return brandDaoCache;
      }
    }
  }

  /**
   * Same double-checked caching; CategoryDaoImpl is built once per database instance.
   */
  @Override
  public EServicesLoader.CategoryCallback getCategoryDao() {
    if (categoryDaoCache != null) {
      return categoryDaoCache;
    } else {
      synchronized(this) {
        if(categoryDaoCache == null) {
          categoryDaoCache = new CategoryDaoImpl(this);
        }
        return categoryDaoCache;
      }
    }
  }

  /**
   * Same pattern; CategoryOrderDaoImpl is built once per database instance.
   */
  @Override
  public EServicesLoader.ListDao getCategoryOrderDao() {
    if (categoryOrderDaoCache != null) {
      return categoryOrderDaoCache;
    } else {
      synchronized(this) {
        if(categoryOrderDaoCache == null) {
          categoryOrderDaoCache = new CategoryOrderDaoImpl(this);
        }
        return categoryOrderDaoCache;
      }
    }
  }

  /**
   * Same pattern; CountryDaoImpl is built once per database instance.
   */
  @Override
  public EServicesLoader.CountryDao getCountryDao() {
    if (countryDaoCache != null) {
      return countryDaoCache;
    } else {
      synchronized(this) {
        if(countryDaoCache == null) {
          countryDaoCache = new CountryDaoImpl(this);
        }
        return countryDaoCache;
      }
    }
  }

  /**
   * Caches an EServicesDatabase2, the class whose getRequiredConverters is registered for
   * EServicesLoader.
   */
  @Override
  public EServicesLoader getMigrationDao() {
    if (migrationDaoCache != null) {
      return migrationDaoCache;
    } else {
      synchronized(this) {
        if(migrationDaoCache == null) {
          migrationDaoCache = new EServicesDatabase2(this);
        }
        return migrationDaoCache;
      }
    }
  }

  /**
   * Same pattern; SubBrandDao_Impl is built once per database instance.
   */
  @Override
  public EServicesLoader.SubBrandCallback getSubBrandDao() {
    if (subBrandDaoCache != null) {
      return subBrandDaoCache;
    } else {
      synchronized(this) {
        if(subBrandDaoCache == null) {
          subBrandDaoCache = new SubBrandDao_Impl(this);
        }
        return subBrandDaoCache;
      }
    }
  }

  /**
   * Caches a ProductDao_Impl typed as EServicesLoader.FavouriteRepository, the same pairing
   * registered in getRequiredTypeConverters.
   */
  @Override
  public EServicesLoader.FavouriteRepository getProductDao() {
    if (productDaoCache != null) {
      return productDaoCache;
    } else {
      synchronized(this) {
        if(productDaoCache == null) {
          productDaoCache = new ProductDao_Impl(this);
        }
        return productDaoCache;
      }
    }
  }

  /**
   * Caches a ProductFromApiDao_Impl typed as EServicesLoader.ProductDao, the pairing used in
   * getRequiredTypeConverters.
   */
  @Override
  public EServicesLoader.ProductDao getProductFromApiDao() {
    if (productFromApiDaoCache != null) {
      return productFromApiDaoCache;
    } else {
      synchronized(this) {
        if(productFromApiDaoCache == null) {
          productFromApiDaoCache = new ProductFromApiDao_Impl(this);
        }
        return productFromApiDaoCache;
      }
    }
  }

  /**
   * Same pattern; FavouriteDaoImpl is built once per database instance.
   */
  @Override
  public EServicesLoader.FavouriteDao getFavouriteDao() {
    if (favouriteDaoCache != null) {
      return favouriteDaoCache;
    } else {
      synchronized(this) {
        if(favouriteDaoCache == null) {
          favouriteDaoCache = new FavouriteDaoImpl(this);
        }
        return favouriteDaoCache;
      }
    }
  }
}
