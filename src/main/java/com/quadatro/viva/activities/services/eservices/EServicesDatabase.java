/*
 * Defines the abstract Room database for the e-services data: a lazily built process-wide
 * instance, two hand-written schema migrations and a list of DELETE statements that empties cached
 * tables. getInstance builds the database once and registers migration1To2 and migration2To3, so a
 * file at version 1 or 2 is upgraded in place. migration2To3 ends by calling runDeleteStatements,
 * which runs the list from getDeleteStatements in one transaction, so an upgrade from 2 to 3 also
 * wipes the listed tables. The abstract DAO getters are implemented and cached by
 * EServicesDatabase_Impl.
 */
package com.quadatro.viva.activities.services.eservices;

import android.content.Context;

import com.quadatro.viva.globaltools.AppUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The e-services Room database.
 */
public abstract class EServicesDatabase extends RoomDatabase {

    /**
     * Written only inside the synchronized block in getInstance. It is volatile so that the
     * unlocked first null check sees a fully built database, not a partly constructed one.
     */
    public static volatile EServicesDatabase instance;
    /**
     * Monitor for the second check in getInstance, so concurrent first callers build only one
     * database.
     */
    public static final Object lock = new Object();

    /**
     * Base list for getDeleteStatements. favourite_table and category_order are not in it, so
     * their rows survive runStatements.
     */
    public static String[] deleteStatements = new String[]{
            "DELETE FROM product_table",
            "DELETE FROM product_from_api_table",
            "DELETE FROM country_table",
            "DELETE FROM category_table",
            "DELETE FROM brand_table",
            "DELETE FROM subBrand_table"
    };
    /**
     * Appended after the base list by getDeleteStatements. It is empty here, and in that case the
     * base array is returned as it is.
     */
    public static String[] extraDeleteStatements = new String[]{};

    /**
     * Upgrades version 1 files by creating product_from_api_table and adding hasDTU to
     * product_table, both with DEFAULT 'F'. The CREATE must match the product_from_api_table check
     * in onValidateSchema, which runs after migrating and reports any mismatch.
     */
    public static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            ///Create table from entity
            database.execSQL("CREATE TABLE IF NOT EXISTS `product_from_api_table` (" +
                    "`productId` INTEGER PRIMARY KEY NOT NULL, " +
                    "`productName` TEXT, " +
                    "`productPrice` REAL, " +
                    "`categoryId` INTEGER NOT NULL, " +
                    "`categoryName` TEXT, " +
                    "`brandId` INTEGER NOT NULL, " +
                    "`brandName` TEXT, " +
                    "`serviceId` INTEGER NOT NULL, " +
                    "`biPath` TEXT, " +
                    "`piPath` TEXT, " +
                    "`subBrandId` INTEGER NOT NULL, " +
                    "`subBrandName` TEXT, " +
                    "`hasDTU` TEXT DEFAULT 'F', " +
                    "`countryId` INTEGER NOT NULL" +
                ")");

            ///Add column to the previous one
            database.execSQL("ALTER TABLE product_table ADD COLUMN `hasDTU` TEXT DEFAULT 'F'");
        }
    };

    /**
     * Upgrades version 2 files by adding the category_order table with a composite key and a
     * nullable config column on country_table, then empties the cached tables.
     */
    public static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            ///Create table from entity
            database.execSQL("CREATE TABLE IF NOT EXISTS `category_order` (" +
                    "`countryID` INTEGER NOT NULL, " +
                    "`categoryID` INTEGER NOT NULL, " +
                    "`displayOrder` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`countryID`, `categoryID`)" +
                ")");

            ///Add column to the previous one
            database.execSQL("ALTER TABLE country_table ADD COLUMN `config` TEXT");
            // Runs after both schema statements. Once the upgrade ends, the tables named in
            // getDeleteStatements hold no rows, while favourite_table keeps its rows.
            runDeleteStatements(database);
        }
    };

    /**
     * Delegates to runStatements with the same handle.
     */
    public static void runDeleteStatements(SupportSQLiteDatabase database){
        runStatements(database);
    }

    /**
     * Every statement runs after beginTransaction. setTransactionSuccessful is reached only if none
     * throws, and endTransaction sits in finally so it runs either way.
     */
    public static void runStatements(SupportSQLiteDatabase database){
        // The list is resolved once, before the transaction, and that array is iterated to the
        // end.
        String[] statements = getDeleteStatements();
        database.beginTransaction();
        try {
            for(String statement : statements)
                database.execSQL(statement);
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Returns deleteStatements itself when extraDeleteStatements is empty. Otherwise it returns
     * both arrays joined by AppUtils.concatArrays, with the result cast to String[].
     */
    public static String[] getDeleteStatements(){
        if(extraDeleteStatements.length > 0) {
            return (String[]) AppUtils.concatArrays(deleteStatements, extraDeleteStatements);
        }
        return deleteStatements;
    }

    /**
     * Double-checked lazy singleton. The first caller builds the database file
     * "eServices_database" under lock, and later calls return the stored instance without locking.
     * The application context is passed so that the singleton does not hold the caller's context.
     * No destructive fallback is configured, so opening a file whose version has no registered
     * migration path fails.
     */
    public static EServicesDatabase getInstance(Context context){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            EServicesDatabase.class,
                            "eServices_database"
                    )
                            .addMigrations(migration1To2, migration2To3)
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * Each getter is implemented in EServicesDatabase_Impl, which creates its DAO object on first
     * call and returns that same object afterwards.
     */
    public abstract EServicesLoader getMigrationDao();
    public abstract EServicesLoader.ListDao getCategoryOrderDao();
    public abstract EServicesLoader.CountryDao getCountryDao();
    public abstract EServicesLoader.CategoryCallback getCategoryDao();
    public abstract EServicesLoader.BrandCallback getBrandDao();
    public abstract EServicesLoader.SubBrandCallback getSubBrandDao();
    public abstract EServicesLoader.FavouriteRepository getProductDao();
    public abstract EServicesLoader.FavouriteDao getFavouriteDao();
    public abstract EServicesLoader.ProductDao getProductFromApiDao();
}
