/*
 * Defines the storage contracts for eservices data and a loader that replays the database's raw
 * statements. loadAll takes the strings from EServicesDatabase.getDeleteStatements, wraps each in
 * a SimpleSQLiteQuery and passes them one by one to the subclass's process method. The nested
 * interfaces and abstract classes declare callbacks for brands, sub-brands and categories, and DAO
 * operations for category orders, countries, favourites and products. FavouriteRepository has
 * working add, list, check and remove methods that all go through the favourite DAO of the
 * database passed to each call, rather than one it stores.
 */
package com.quadatro.viva.activities.services.eservices;

import java.util.List;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Subclasses decide how each raw query runs; loadAll feeds them in the order getDeleteStatements returns
 * them.
 */
public abstract class EServicesLoader {
    /**
     * loadAll discards the returned count.
     */
    protected abstract int process(SupportSQLiteQuery query);

    // Runs each of the database's raw queries
    public void loadAll() {
        for (String query : EServicesDatabase.getDeleteStatements()) {
            // Each statement runs as a query with no bind arguments, in the collection's iteration
            // order.
            process(new SimpleSQLiteQuery(query));
        }
    }

    public interface BrandCallback {
        void onBrand(EServicesModel.Brand brand);
    }

    public interface SubBrandCallback {
        void onSubBrand(EServicesModel.SubBrand subBrand);
    }

    public interface CategoryCallback {

        void onCategory(EServicesModel.Category category);
    }

    /**
     * Category orders are saved as a batch, but looked up and deleted by brand ID.
     */
    public interface ListDao {
        void saveAll(List<EServicesModel.CategoryOrder> items);
        void deleteById(long brandID);

        List<EServicesModel.CategoryOrder> findAllById(long brandID);
    }

    public interface CountryDao
    {
        void saveCountry(EServicesModel.Country country);
        void saveCountries(List<EServicesModel.Country> countries);
        EServicesModel.Country getCountry(long countryID);
        void updateCountryList(long countryID, List<EServicesModel.Category> categories);
        List<EServicesModel.Country> getAllCountries();
    }


    public abstract static class FavouriteDao
    {
        public abstract void insertFavourite(EServicesModel.Favourite favourite);

        public abstract List<EServicesModel.Product> getAllFavourites();

        public abstract EServicesModel.Favourite getFavourite(long favProductID);

        public abstract int countById(long favProductID);

        public abstract void deleteFavouriteById(long favProductID);

        public abstract void updateFavourite(EServicesModel.Favourite favourite);
    }

    public abstract static class ProductDao
    {
        public abstract void insertAll(List<EServicesModel.ProductFromAPI> data);

        public abstract List<EServicesModel.ProductFromAPI> findByName(String searchText, long categoryID);

        public abstract int countById(long productID);

        public abstract void deleteById(long productID);
    }

    /**
     * All favourite storage goes through database.getFavouriteDao(); only findProduct and saveProduct
     * are left to subclasses.
     */
    public abstract static class FavouriteRepository
    {
         /**
          * The favourite row is keyed by the product's ID and also carries the whole product
          * object.
          */
         public void addFavourite(EServicesDatabase database, EServicesModel.Product product)
        {
            EServicesModel.Favourite favourite = new EServicesModel.Favourite();
            favourite.setFavProductID(product.getProductID());
            favourite.setFavProduct(product);
            database.getFavouriteDao().insertFavourite(favourite);
        }

         public List<EServicesModel.Product> getFavourites(EServicesDatabase database)
        {
            return database.getFavouriteDao().getAllFavourites();
        }

        public boolean isFavourite(EServicesDatabase database, long productID)
        {
            // A product counts as a favourite when at least one row has its ID, so duplicate rows
            // still give true.
            return database.getFavouriteDao().countById(productID) > 0;
        }

        public abstract EServicesModel.Product findProduct(long productId);

        public abstract void saveProduct(EServicesModel.Product product);

        public void removeFavourite(EServicesDatabase database, long productID)
        {
            database.getFavouriteDao().deleteFavouriteById(productID);
        }
    }

}
