package com.quadatro.viva.activities.services.eservices;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import u1.n_2;
import u1.x_2;
import u1.z_2;

import y1.g_2;
import y1.h_2;

/**
 * The Db Impl for the {@link EServicesDatabase}
 *
 */
@SuppressWarnings("unchecked")
public final class EServicesDatabase_Impl extends EServicesDatabase {

  /**
   * Volatile so the unlocked first read in each getter sees an object that was fully built under
   * the lock.
   */
  public volatile EServicesLoader favouriteDaoCache;

  public volatile EServicesLoader.ListDao categoryDaoCache;

  public volatile EServicesLoader.CountryDao subBrandDaoCache;

  public volatile EServicesLoader.CategoryCallback countryDaoCache;

  public volatile EServicesLoader.BrandCallback migrationDaoCache;

  public volatile EServicesLoader.FavouriteRepository productDaoCache;

  public volatile EServicesLoader.FavouriteDao brandDaoCache;

  public volatile EServicesLoader.SubBrandCallback categoryOrderDaoCache;

  public volatile EServicesLoader.ProductDao productFromApiDaoCache;

  /**
   * Lists every table the database covers, with no shadow tables and no views. A table added to
   * the schema must also be named here.
   */
  @Override
  public androidx.room.c_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "favourite_table","country_table","category_table","subBrand_table","brand_table","product_table","product_from_api_table","category_order");
  }

  @Override
  public h_2 h(n_2 _config) {
    // The 3 equals the target of migration2To3, and the two must move together.
    final z_2 _openCallback = new z_2(_config, new z_2.a_2(3) {
      @Override
      public void a(g_2 _db) {
        // Each CREATE must agree column for column with the expected table built in g below. A
        // database created here must pass that same check.
        _db.p("CREATE TABLE IF NOT EXISTS `favourite_table` (`favProductID` INTEGER NOT NULL, `favProduct` TEXT, PRIMARY KEY(`favProductID`))");
        _db.p("CREATE TABLE IF NOT EXISTS `country_table` (`countryID` INTEGER NOT NULL, `countryName` TEXT, `operatorStoreID` INTEGER NOT NULL, `countryFlagImage` TEXT, `currency` TEXT, `config` TEXT, `categories` TEXT, PRIMARY KEY(`countryID`))");
        _db.p("CREATE TABLE IF NOT EXISTS `category_table` (`categoryID` INTEGER NOT NULL, `categoryName` TEXT, `countryID` INTEGER NOT NULL, `brands` TEXT, PRIMARY KEY(`categoryID`))");
        _db.p("CREATE TABLE IF NOT EXISTS `subBrand_table` (`subBrandID` INTEGER NOT NULL, `subBrandName` TEXT, `brandID` INTEGER NOT NULL, `products` TEXT, PRIMARY KEY(`subBrandID`, `brandID`))");
        _db.p("CREATE TABLE IF NOT EXISTS `brand_table` (`brandID` INTEGER NOT NULL, `brandName` TEXT, `categoryID` INTEGER NOT NULL, `imagePath` TEXT, `subBrands` TEXT, PRIMARY KEY(`brandID`))");
        _db.p("CREATE TABLE IF NOT EXISTS `product_table` (`productID` INTEGER NOT NULL, `productName` TEXT, `productPrice` REAL NOT NULL, `currency` TEXT, `subBrandID` INTEGER NOT NULL, `imagePath` TEXT, `hasDTU` TEXT DEFAULT 'F', PRIMARY KEY(`productID`))");
        _db.p("CREATE TABLE IF NOT EXISTS `product_from_api_table` (`productId` INTEGER NOT NULL, `productName` TEXT, `productPrice` REAL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT, `brandId` INTEGER NOT NULL, `brandName` TEXT, `serviceId` INTEGER NOT NULL, `biPath` TEXT, `piPath` TEXT, `subBrandId` INTEGER NOT NULL, `subBrandName` TEXT, `hasDTU` TEXT DEFAULT 'F', `countryId` INTEGER NOT NULL, PRIMARY KEY(`productId`))");
        _db.p("CREATE TABLE IF NOT EXISTS `category_order` (`countryID` INTEGER NOT NULL, `categoryID` INTEGER NOT NULL, `displayOrder` INTEGER NOT NULL, PRIMARY KEY(`countryID`, `categoryID`))");
        _db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash inserted here is the same string passed as the first hash after this
        // callback. Change both together.
        _db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f811e09ee2a80359f8af576ed5720f33')");
      }

      // Drops all eight tables before notifying callbacks, so callbacks see the database with
      // those tables gone.
      @Override
      public void b(g_2 _db) {
        _db.p("DROP TABLE IF EXISTS `favourite_table`");
        _db.p("DROP TABLE IF EXISTS `country_table`");
        _db.p("DROP TABLE IF EXISTS `category_table`");
        _db.p("DROP TABLE IF EXISTS `subBrand_table`");
        _db.p("DROP TABLE IF EXISTS `brand_table`");
        _db.p("DROP TABLE IF EXISTS `product_table`");
        _db.p("DROP TABLE IF EXISTS `product_from_api_table`");
        _db.p("DROP TABLE IF EXISTS `category_order`");
        // A null h skips notification. _size is read once, so entries added during the loop are
        // not visited.
        if (EServicesDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = EServicesDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((x_2.b_2) EServicesDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      // Only notifies callbacks. Tables are created in a, not here.
      @Override
      public void c(g_2 _db) {
        if (EServicesDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = EServicesDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((x_2.b_2) EServicesDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      // a is assigned before t and the callbacks run, so both see the handle already stored.
      @Override
      public void d(g_2 _db) {
        EServicesDatabase_Impl.this.a = _db;
        EServicesDatabase_Impl.this.t(_db);
        if (EServicesDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = EServicesDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((x_2.b_2) EServicesDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        w1.c_2.a(_db);
      }

      // Compares each table as declared against what the opened file holds, in a fixed order. The
      // first mismatch returns false with the table, its model class, and the Expected and Found
      // dumps. Tables after it are not examined. Success is returned only once all eight match.
      @Override
      public z_2.b_2 g(g_2 _db) {
        final HashMap<String, w1.g_2.a_2> _columnsFavouriteTable = new HashMap<String, w1.g_2.a_2>(2);
        // The boolean tracks NOT NULL and the integer gives the column's place in the primary key,
        // with 0 meaning outside it. The null is the declared default. Each map's capacity equals
        // its column count, for example 2 here and 14 for product_from_api_table.
        _columnsFavouriteTable.put("favProductID", new w1.g_2.a_2("favProductID", "INTEGER", true, 1, null, 1));
        _columnsFavouriteTable.put("favProduct", new w1.g_2.a_2("favProduct", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysFavouriteTable = new HashSet(0);
        final HashSet _indicesFavouriteTable = new HashSet(0);
        final w1.g_2 _infoFavouriteTable = new w1.g_2("favourite_table", _columnsFavouriteTable, _foreignKeysFavouriteTable, _indicesFavouriteTable);
        final w1.g_2 _existingFavouriteTable = w1.g_2.a(_db, "favourite_table");
        if (! _infoFavouriteTable.equals(_existingFavouriteTable)) {
          return new z_2.b_2(false, "favourite_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Favourite).\n"
                  + " Expected:\n" + _infoFavouriteTable + "\n"
                  + " Found:\n" + _existingFavouriteTable);
        }
        final HashMap<String, w1.g_2.a_2> _columnsCountryTable = new HashMap<String, w1.g_2.a_2>(7);
        _columnsCountryTable.put("countryID", new w1.g_2.a_2("countryID", "INTEGER", true, 1, null, 1));
        _columnsCountryTable.put("countryName", new w1.g_2.a_2("countryName", "TEXT", false, 0, null, 1));
        _columnsCountryTable.put("operatorStoreID", new w1.g_2.a_2("operatorStoreID", "INTEGER", true, 0, null, 1));
        _columnsCountryTable.put("countryFlagImage", new w1.g_2.a_2("countryFlagImage", "TEXT", false, 0, null, 1));
        _columnsCountryTable.put("currency", new w1.g_2.a_2("currency", "TEXT", false, 0, null, 1));
        _columnsCountryTable.put("config", new w1.g_2.a_2("config", "TEXT", false, 0, null, 1));
        _columnsCountryTable.put("categories", new w1.g_2.a_2("categories", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysCountryTable = new HashSet(0);
        final HashSet _indicesCountryTable = new HashSet(0);
        final w1.g_2 _infoCountryTable = new w1.g_2("country_table", _columnsCountryTable, _foreignKeysCountryTable, _indicesCountryTable);
        final w1.g_2 _existingCountryTable = w1.g_2.a(_db, "country_table");
        if (! _infoCountryTable.equals(_existingCountryTable)) {
          return new z_2.b_2(false, "country_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Country).\n"
                  + " Expected:\n" + _infoCountryTable + "\n"
                  + " Found:\n" + _existingCountryTable);
        }
        final HashMap<String, w1.g_2.a_2> _columnsCategoryTable = new HashMap<String, w1.g_2.a_2>(4);
        _columnsCategoryTable.put("categoryID", new w1.g_2.a_2("categoryID", "INTEGER", true, 1, null, 1));
        _columnsCategoryTable.put("categoryName", new w1.g_2.a_2("categoryName", "TEXT", false, 0, null, 1));
        _columnsCategoryTable.put("countryID", new w1.g_2.a_2("countryID", "INTEGER", true, 0, null, 1));
        _columnsCategoryTable.put("brands", new w1.g_2.a_2("brands", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysCategoryTable = new HashSet(0);
        final HashSet _indicesCategoryTable = new HashSet(0);
        final w1.g_2 _infoCategoryTable = new w1.g_2("category_table", _columnsCategoryTable, _foreignKeysCategoryTable, _indicesCategoryTable);
        final w1.g_2 _existingCategoryTable = w1.g_2.a(_db, "category_table");
        if (! _infoCategoryTable.equals(_existingCategoryTable)) {
          return new z_2.b_2(false, "category_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Category).\n"
                  + " Expected:\n" + _infoCategoryTable + "\n"
                  + " Found:\n" + _existingCategoryTable);
        }
        final HashMap<String, w1.g_2.a_2> _columnsSubBrandTable = new HashMap<String, w1.g_2.a_2>(4);
        _columnsSubBrandTable.put("subBrandID", new w1.g_2.a_2("subBrandID", "INTEGER", true, 1, null, 1));
        _columnsSubBrandTable.put("subBrandName", new w1.g_2.a_2("subBrandName", "TEXT", false, 0, null, 1));
        // A composite key gives one column position 1 (subBrandID) and the other position 2
        // (brandID), matching PRIMARY KEY(`subBrandID`, `brandID`). category_order follows the
        // same rule with countryID 1 and categoryID 2.
        _columnsSubBrandTable.put("brandID", new w1.g_2.a_2("brandID", "INTEGER", true, 2, null, 1));
        _columnsSubBrandTable.put("products", new w1.g_2.a_2("products", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysSubBrandTable = new HashSet(0);
        final HashSet _indicesSubBrandTable = new HashSet(0);
        final w1.g_2 _infoSubBrandTable = new w1.g_2("subBrand_table", _columnsSubBrandTable, _foreignKeysSubBrandTable, _indicesSubBrandTable);
        final w1.g_2 _existingSubBrandTable = w1.g_2.a(_db, "subBrand_table");
        if (! _infoSubBrandTable.equals(_existingSubBrandTable)) {
          return new z_2.b_2(false, "subBrand_table(com.quadatro.viva.activities.services.eservices.EServicesModel.SubBrand).\n"
                  + " Expected:\n" + _infoSubBrandTable + "\n"
                  + " Found:\n" + _existingSubBrandTable);
        }
        final HashMap<String, w1.g_2.a_2> _columnsBrandTable = new HashMap<String, w1.g_2.a_2>(5);
        _columnsBrandTable.put("brandID", new w1.g_2.a_2("brandID", "INTEGER", true, 1, null, 1));
        _columnsBrandTable.put("brandName", new w1.g_2.a_2("brandName", "TEXT", false, 0, null, 1));
        _columnsBrandTable.put("categoryID", new w1.g_2.a_2("categoryID", "INTEGER", true, 0, null, 1));
        _columnsBrandTable.put("imagePath", new w1.g_2.a_2("imagePath", "TEXT", false, 0, null, 1));
        _columnsBrandTable.put("subBrands", new w1.g_2.a_2("subBrands", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysBrandTable = new HashSet(0);
        final HashSet _indicesBrandTable = new HashSet(0);
        final w1.g_2 _infoBrandTable = new w1.g_2("brand_table", _columnsBrandTable, _foreignKeysBrandTable, _indicesBrandTable);
        final w1.g_2 _existingBrandTable = w1.g_2.a(_db, "brand_table");
        if (! _infoBrandTable.equals(_existingBrandTable)) {
          return new z_2.b_2(false, "brand_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Brand).\n"
                  + " Expected:\n" + _infoBrandTable + "\n"
                  + " Found:\n" + _existingBrandTable);
        }
        final HashMap<String, w1.g_2.a_2> _columnsProductTable = new HashMap<String, w1.g_2.a_2>(7);
        _columnsProductTable.put("productID", new w1.g_2.a_2("productID", "INTEGER", true, 1, null, 1));
        _columnsProductTable.put("productName", new w1.g_2.a_2("productName", "TEXT", false, 0, null, 1));
        // productPrice is REAL NOT NULL in product_table, hence true. In product_from_api_table it
        // is nullable, hence false there. Swapping them fails validation.
        _columnsProductTable.put("productPrice", new w1.g_2.a_2("productPrice", "REAL", true, 0, null, 1));
        _columnsProductTable.put("currency", new w1.g_2.a_2("currency", "TEXT", false, 0, null, 1));
        _columnsProductTable.put("subBrandID", new w1.g_2.a_2("subBrandID", "INTEGER", true, 0, null, 1));
        _columnsProductTable.put("imagePath", new w1.g_2.a_2("imagePath", "TEXT", false, 0, null, 1));
        // The default is compared as the SQL literal including its quotes, "'F'", matching DEFAULT
        // 'F' in both the CREATE and the 1-to-2 ALTER.
        _columnsProductTable.put("hasDTU", new w1.g_2.a_2("hasDTU", "TEXT", false, 0, "'F'", 1));
        final HashSet _foreignKeysProductTable = new HashSet(0);
        final HashSet _indicesProductTable = new HashSet(0);
        final w1.g_2 _infoProductTable = new w1.g_2("product_table", _columnsProductTable, _foreignKeysProductTable, _indicesProductTable);
        final w1.g_2 _existingProductTable = w1.g_2.a(_db, "product_table");
        if (! _infoProductTable.equals(_existingProductTable)) {
          return new z_2.b_2(false, "product_table(com.quadatro.viva.activities.services.eservices.EServicesModel.Product).\n"
                  + " Expected:\n" + _infoProductTable + "\n"
                  + " Found:\n" + _existingProductTable);
        }
        // The 1-to-2 migration declares productId PRIMARY KEY inline while the CREATE above uses a
        // table-level PRIMARY KEY. Both give productId key position 1, so either path passes this
        // check.
        final HashMap<String, w1.g_2.a_2> _columnsProductFromApiTable = new HashMap<String, w1.g_2.a_2>(14);
        _columnsProductFromApiTable.put("productId", new w1.g_2.a_2("productId", "INTEGER", true, 1, null, 1));
        _columnsProductFromApiTable.put("productName", new w1.g_2.a_2("productName", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("productPrice", new w1.g_2.a_2("productPrice", "REAL", false, 0, null, 1));
        _columnsProductFromApiTable.put("categoryId", new w1.g_2.a_2("categoryId", "INTEGER", true, 0, null, 1));
        _columnsProductFromApiTable.put("categoryName", new w1.g_2.a_2("categoryName", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("brandId", new w1.g_2.a_2("brandId", "INTEGER", true, 0, null, 1));
        _columnsProductFromApiTable.put("brandName", new w1.g_2.a_2("brandName", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("serviceId", new w1.g_2.a_2("serviceId", "INTEGER", true, 0, null, 1));
        _columnsProductFromApiTable.put("biPath", new w1.g_2.a_2("biPath", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("piPath", new w1.g_2.a_2("piPath", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("subBrandId", new w1.g_2.a_2("subBrandId", "INTEGER", true, 0, null, 1));
        _columnsProductFromApiTable.put("subBrandName", new w1.g_2.a_2("subBrandName", "TEXT", false, 0, null, 1));
        _columnsProductFromApiTable.put("hasDTU", new w1.g_2.a_2("hasDTU", "TEXT", false, 0, "'F'", 1));
        _columnsProductFromApiTable.put("countryId", new w1.g_2.a_2("countryId", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysProductFromApiTable = new HashSet(0);
        final HashSet _indicesProductFromApiTable = new HashSet(0);
        final w1.g_2 _infoProductFromApiTable = new w1.g_2("product_from_api_table", _columnsProductFromApiTable, _foreignKeysProductFromApiTable, _indicesProductFromApiTable);
        final w1.g_2 _existingProductFromApiTable = w1.g_2.a(_db, "product_from_api_table");
        if (! _infoProductFromApiTable.equals(_existingProductFromApiTable)) {
          return new z_2.b_2(false, "product_from_api_table(com.quadatro.viva.activities.services.eservices.EServicesModel.ProductFromAPI).\n"
                  + " Expected:\n" + _infoProductFromApiTable + "\n"
                  + " Found:\n" + _existingProductFromApiTable);
        }
        final HashMap<String, w1.g_2.a_2> _columnsCategoryOrder = new HashMap<String, w1.g_2.a_2>(3);
        _columnsCategoryOrder.put("countryID", new w1.g_2.a_2("countryID", "INTEGER", true, 1, null, 1));
        _columnsCategoryOrder.put("categoryID", new w1.g_2.a_2("categoryID", "INTEGER", true, 2, null, 1));
        _columnsCategoryOrder.put("displayOrder", new w1.g_2.a_2("displayOrder", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysCategoryOrder = new HashSet(0);
        final HashSet _indicesCategoryOrder = new HashSet(0);
        final w1.g_2 _infoCategoryOrder = new w1.g_2("category_order", _columnsCategoryOrder, _foreignKeysCategoryOrder, _indicesCategoryOrder);
        final w1.g_2 _existingCategoryOrder = w1.g_2.a(_db, "category_order");
        if (! _infoCategoryOrder.equals(_existingCategoryOrder)) {
          return new z_2.b_2(false, "category_order(com.quadatro.viva.activities.services.eservices.EServicesModel.CategoryOrder).\n"
                  + " Expected:\n" + _infoCategoryOrder + "\n"
                  + " Found:\n" + _existingCategoryOrder);
        }
        return new z_2.b_2(true, null);
      }
    }, "f811e09ee2a80359f8af576ed5720f33", "89aa52069c0106e8c1f3210ea3ae80d3");
    // Only the open callback is added here. Everything else in the helper configuration comes from
    // _config.
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(_config.b).c(_config.c).b(_openCallback).a();
    final h_2 _helper = _config.a.a(_sqliteConfig);
    return _helper;
  }

  /**
   * No automatic migrations. Version changes rely only on the migrations registered in
   * getInstance.
   */
  @Override
  public List<v1.a_2> j(
      Map autoMigrationSpecs) {
    return Arrays.asList(new v1.a_2[0]);
  }

  @Override
  public Set n() {
    return new HashSet<>();
  }

  /**
   * Each DAO type is registered with the list returned by its implementation class. A new DAO type
   * needs an entry here as well as a getter.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EServicesLoader.class, EServicesDatabase2.getEmptyList());
    _typeConvertersMap.put(EServicesLoader.FavouriteDao.class, FavouriteDaoImpl.emptyList());
    _typeConvertersMap.put(EServicesLoader.ListDao.class, CategoryOrderDaoImpl.emptyList());
    _typeConvertersMap.put(EServicesLoader.CountryDao.class, CountryDaoImpl.emptyList());
    _typeConvertersMap.put(EServicesLoader.CategoryCallback.class, CategoryDaoImpl.emptyList());
    _typeConvertersMap.put(EServicesLoader.SubBrandCallback.class, SubBrandDao.getEmptyList());
    _typeConvertersMap.put(EServicesLoader.BrandCallback.class, BrandDaoImpl.emptyList());
    _typeConvertersMap.put(EServicesLoader.FavouriteRepository.class, ProductDaoImpl.getEmptyList());
    _typeConvertersMap.put(EServicesLoader.ProductDao.class, ProductFromApiDao.getEmptyList());
    return _typeConvertersMap;
  }

  /**
   * Every DAO getter below follows one pattern: an unlocked read of the volatile cache, then a
   * locked recheck. At most one implementation object is built per database instance, and later
   * calls skip the lock.
   */
  @Override
  public EServicesLoader.BrandCallback getMigrationDao() {
    if (migrationDaoCache != null) {
      return migrationDaoCache;
    } else {
      synchronized(this) {
        if(migrationDaoCache == null) {
          migrationDaoCache = new BrandDaoImpl(this);
        }
        return migrationDaoCache;
      }
    }
  }

  @Override
  public EServicesLoader.CategoryCallback getCountryDao() {
    if (countryDaoCache != null) {
      return countryDaoCache;
    } else {
      synchronized(this) {
        if(countryDaoCache == null) {
          countryDaoCache = new CategoryDaoImpl(this);
        }
        return countryDaoCache;
      }
    }
  }

  @Override
  public EServicesLoader.ListDao getCategoryDao() {
    if (categoryDaoCache != null) {
      return categoryDaoCache;
    } else {
      synchronized(this) {
        if(categoryDaoCache == null) {
          categoryDaoCache = new CategoryOrderDaoImpl(this);
        }
        return categoryDaoCache;
      }
    }
  }

  @Override
  public EServicesLoader.CountryDao getSubBrandDao() {
    if (subBrandDaoCache != null) {
      return subBrandDaoCache;
    } else {
      synchronized(this) {
        if(subBrandDaoCache == null) {
          subBrandDaoCache = new CountryDaoImpl(this);
        }
        return subBrandDaoCache;
      }
    }
  }

  @Override
  public EServicesLoader getFavouriteDao() {
    if (favouriteDaoCache != null) {
      return favouriteDaoCache;
    } else {
      synchronized(this) {
        if(favouriteDaoCache == null) {
          favouriteDaoCache = new EServicesDatabase2(this);
        }
        return favouriteDaoCache;
      }
    }
  }

  @Override
  public EServicesLoader.SubBrandCallback getCategoryOrderDao() {
    if (categoryOrderDaoCache != null) {
      return categoryOrderDaoCache;
    } else {
      synchronized(this) {
        if(categoryOrderDaoCache == null) {
          categoryOrderDaoCache = new SubBrandDao(this);
        }
        return categoryOrderDaoCache;
      }
    }
  }

  @Override
  public EServicesLoader.FavouriteRepository getProductDao() {
    if (productDaoCache != null) {
      return productDaoCache;
    } else {
      synchronized(this) {
        if(productDaoCache == null) {
          productDaoCache = new ProductDaoImpl(this);
        }
        return productDaoCache;
      }
    }
  }

  @Override
  public EServicesLoader.ProductDao getProductFromApiDao() {
    if (productFromApiDaoCache != null) {
      return productFromApiDaoCache;
    } else {
      synchronized(this) {
        if(productFromApiDaoCache == null) {
          productFromApiDaoCache = new ProductFromApiDao(this);
        }
        return productFromApiDaoCache;
      }
    }
  }

  @Override
  public EServicesLoader.FavouriteDao getBrandDao() {
    if (brandDaoCache != null) {
      return brandDaoCache;
    } else {
      synchronized(this) {
        if(brandDaoCache == null) {
          brandDaoCache = new FavouriteDaoImpl(this);
        }
        return brandDaoCache;
      }
    }
  }
}
