/*
 * Turns flat product rows from the database into a tree of categories, brands, sub-brands and
 * products, each level keyed by its ID, which the adapter's search uses to rebuild filtered
 * categories. clearDatabase hands the given database to its migration DAO.
 */
package com.quadatro.viva.activities.services.eservices;

import com.quadatro.viva.activities.services.eservices.EServicesModel.Brand;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Category;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Product;
import com.quadatro.viva.activities.services.eservices.EServicesModel.SubBrand;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class EServicesMapper {
    /**
     * Runs the database's delete statements; favourite_table and category_order are kept.
     */
    public static void clearDatabase(EServicesDatabase db) {
        db.getMigrationDao().loadAll();
    }
    /**
     * Example: rows (category 7, brand 3, sub-brand 1, product 10) and (7, 3, 1, 11) give one
     * category 7 holding brand 3, whose sub-brand 1 holds products 10 and 11.
     */
    public static HashMap<Long, EServicesModel.Category> buildCategoryMap(ArrayList<EServicesModel.ProductFromAPI> apiProducts, EServicesModel.Country country) {
        HashMap<Long, EServicesModel.Category> categoryHashMap = new HashMap<>();

        for (EServicesModel.ProductFromAPI p : apiProducts) {
            Category category;
            // Each level is created the first time its ID appears and reused afterwards, so the
            // first row seen for an ID sets that level's name.
            if (!categoryHashMap.containsKey(p.getCategoryId())) {
                category = new Category();
                category.setCategoryID(p.getCategoryId());
                category.setCategoryName(p.getCategoryName());
                categoryHashMap.put(p.getCategoryId(), category);
            } else {
                category = categoryHashMap.get(p.getCategoryId());
            }

            if(category == null){
                continue;
            }

            EServicesModel.Brand brand;
            if (!category.contains(p.getBrandId())) {
                brand = new Brand();
                brand.setBrandID(p.getBrandId());
                brand.setBrandName(p.getBrandName());
                brand.setCategoryID(p.getCategoryId());
                // Image paths join the country config's prefix to the row's relative path.
                brand.setImagePath(country.getConfig().getBrandPath() + p.getBiPath());
                category.put(p.getBrandId(), brand);
            } else {
                brand = category.get(p.getBrandId());
            }

            if(brand == null) {
                continue;
            }

            EServicesModel.SubBrand subBrand;
            if (!brand.contains(p.getSubBrandId())) {
                subBrand = new SubBrand();
                subBrand.setSubBrandID(p.getSubBrandId());
                subBrand.setSubBrandName(p.getSubBrandName());
                subBrand.setBrandID(p.getBrandId());
                brand.put(p.getSubBrandId(), subBrand);
            } else {
                subBrand = brand.get(p.getSubBrandId());
            }

            if(subBrand == null)
                continue;

            // A repeated product ID under the same sub-brand is ignored, so the first row's name
            // and price win.
            if (!subBrand.contains(p.getProductId())) {
                Product product = new Product();
                product.setProductID(p.getProductId());
                product.setProductName(p.getProductName());
                product.setProductPrice(p.getProductPrice());
                // Currency comes from the country, not from the row.
                product.setCurrency(country.getCurrency());
                product.setSubBrandID(p.getSubBrandId());
                product.setImagePath(country.getConfig().getProductPath() + p.getPiPath());
                subBrand.put(p.getProductId(), product);
            }
        }
        // A HashMap, so the order in which categories come out is unspecified.
        return categoryHashMap;
    }
}
