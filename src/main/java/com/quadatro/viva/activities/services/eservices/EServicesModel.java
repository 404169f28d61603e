/*
 * Holds the data classes for e-services: Gson-mapped API payloads (a response wrapper, its path
 * config, flat country and product records) and an in-app tree of Country, Category, Brand,
 * SubBrand and Product. Category, Brand and SubBrand each extend EServicesParent, which keeps
 * children both in a HashMap keyed by id and in an ordered list. Adding through put drops a
 * repeated id, and the bulk setters first reset both stores and then refill them through put.
 * sortChildList reorders only the list, by lower-cased name, leaving the map untouched.
 */
package com.quadatro.viva.activities.services.eservices;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.EmptyCheckable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Serves only as a namespace for the static nested classes below; it has no state of its own.
 */
public class EServicesModel {

    /**
     * Top-level Gson shape of the product response: a "data" array of flat product rows plus a
     * "CONFIG" object.
     */
    public static class ApiResponse {

        /**
         * Stays null when the JSON has no "data" key, so callers iterating it need a null check.
         */
        @SerializedName("data")
        private ArrayList<ProductFromAPI> data;

        @SerializedName("CONFIG")
        private Config config;

        public Config getConfig() {
            return config;
        }

        public ArrayList<ProductFromAPI> getData() {
            return data;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        public void setData(ArrayList<ProductFromAPI> data) {
            this.data = data;
        }
    }

    /**
     * Path settings read from the response's CONFIG object; each path defaults to an empty string.
     */
    public static class Config {

        /**
         * Gson builds this class through its implicit no-arg constructor, so a key missing from
         * the JSON leaves the "" initializer in place.
         */
        @SerializedName("BRAND_PATH")
        private String brandPath = "";

        @SerializedName("PRODUCT6_PATH")
        private String productPath = "";

        public String getBrandPath() {
            return brandPath;
        }

        public String getProductPath() {
            return productPath;
        }

        public void setBrandPath(String brandPath) {
            this.brandPath = brandPath;
        }

        public void setProductPath(String productPath) {
            this.productPath = productPath;
        }
    }

    /**
     * Flat country record as sent by the API; the Country(CountryFromAPI) constructor below copies
     * its fields into a Country.
     */
    public static class CountryFromAPI {

        @SerializedName("COUNTRY_FLAG_IMAGE")
        private String countryFlagImage;

        @SerializedName("COUNTRY_ID")
        private long countryID;

        @SerializedName("COUNTRY_NAME")
        private String countryName;

        @SerializedName("OPERATOR_STORE_ID")
        private int operatorStoreID;

        @SerializedName("CURRENCY_ABBREVIATION")
        private String currency;

        public String getCountryFlagImage() {
            return countryFlagImage;
        }

        public long getCountryID() {
            return countryID;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getCurrency() {
            return currency;
        }

        /**
         * Yields "" for a null or empty name, so callers can compare or search without a null
         * check; toLowerCase uses the default locale.
         */
        public String getNameInLowerCase() {
            return !TextUtils.isEmpty(countryName) ? countryName.toLowerCase() : "";
        }

        public int getOperatorStoreID() {
            return operatorStoreID;
        }

        public void setCountryFlagImage(String countryFlagImage) {
            this.countryFlagImage = countryFlagImage;
        }

        public void setCountryID(long countryID) {
            this.countryID = countryID;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setOperatorStoreID(int operatorStoreID) {
            this.operatorStoreID = operatorStoreID;
        }
    }

    /**
     * One flat product row that repeats its category, brand and tag ids and names, so the tree
     * levels can be read from each row.
     */
    public static class ProductFromAPI {

        @SerializedName("BI_PATH")
        private String biPath;

        @SerializedName("BRAND_ID")
        private long brandId;

        @SerializedName("BRAND_NAME")
        private String brandName;

        @SerializedName("CATEGORY_ID")
        private long categoryId;

        @SerializedName("CATEGORY_NAME")
        private String categoryName;

        private long countryId;

        @SerializedName("HAS_DTU")
        private String hasDTU;

        @SerializedName("PI_PATH")
        private String piPath;

        @SerializedName("PRODUCT_ID")
        private long productId;

        @SerializedName("PRODUCT_NAME")
        private String productName;

        /**
         * Boxed, so an absent PRICE key leaves null here, unlike the primitive double in Product;
         * unboxing it without a check would throw.
         */
        @SerializedName("PRICE")
        private Double productPrice;

        @SerializedName("SERVICE_ID")
        private int serviceId;

        /**
         * The TAG_ID and TAG_NAME keys land in the subBrand fields, which is how a row is tied to
         * a SubBrand.
         */
        @SerializedName("TAG_ID")
        private long subBrandId;

        @SerializedName("TAG_NAME")
        private String subBrandName;

        public String getBiPath() {
            return biPath;
        }

        public long getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public long getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public long getCountryId() {
            return countryId;
        }

        public String getHasDTU() {
            return hasDTU;
        }

        public String getPiPath() {
            return piPath;
        }

        public long getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public Double getProductPrice() {
            return productPrice;
        }

        public int getServiceId() {
            return serviceId;
        }

        public long getSubBrandId() {
            return subBrandId;
        }

        public String getSubBrandName() {
            return subBrandName;
        }

        public void setBiPath(String biPath) {
            this.biPath = biPath;
        }

        public void setBrandId(long brandId) {
            this.brandId = brandId;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setCategoryId(long categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setCountryId(long countryId) {
            this.countryId = countryId;
        }

        public void setHasDTU(String hasDTU) {
            this.hasDTU = hasDTU;
        }

        public void setPiPath(String piPath) {
            this.piPath = piPath;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductPrice(Double productPrice) {
            this.productPrice = productPrice;
        }

        public void setServiceId(int serviceId) {
            this.serviceId = serviceId;
        }

        public void setSubBrandId(long subBrandId) {
            this.subBrandId = subBrandId;
        }

        public void setSubBrandName(String subBrandName) {
            this.subBrandName = subBrandName;
        }
    }

    /**
     * Leaf of the tree and the only Parcelable type here, so it can travel inside Android Intents
     * and Bundles.
     */
    public static class Product implements Parcelable {

        /**
         * Android requires this static CREATOR to rebuild Products from a Parcel; it delegates to
         * the Parcel constructor below.
         */
        public static final Creator<Product> CREATOR = new Creator<Product>() {

            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };

        private String currency;

        private String hasDTU;

        private String imagePath;

        private long productID;

        private String productName;

        private double productPrice;

        private long subBrandID;

        public Product() {
        }

        /**
         * Value equality over all seven fields, including hasDTU, which the six-argument
         * constructor never sets.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (o == null || getClass() != o.getClass())
                return false;

            Product product = (Product) o;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
            // which keeps equals consistent with the hash of the boxed price.
            return productID == product.productID &&
                    Double.compare(product.productPrice, productPrice) == 0 &&
                    subBrandID == product.subBrandID &&
                    Objects.equals(productName, product.productName) &&
                    Objects.equals(currency, product.currency) &&
                    Objects.equals(imagePath, product.imagePath) &&
                    Objects.equals(hasDTU, product.hasDTU);
        }

        public String getCurrency() {
            return currency;
        }

        public String getHasDTU() {
            return hasDTU;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getNameInLowerCase() {
            return !TextUtils.isEmpty(productName) ? productName.toLowerCase() : "";
        }

        public long getProductID() {
            return productID;
        }

        public String getProductName() {
            return productName;
        }

        public double getProductPrice() {
            return productPrice;
        }

        public long getSubBrandID() {
            return subBrandID;
        }

        /**
         * Hashes the same seven fields that equals compares, so equal Products always share a hash
         * code in HashMaps and HashSets.
         */
        @Override
        public int hashCode() {
            return Objects.hash(productID, productName, productPrice, currency, subBrandID, imagePath, hasDTU);
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setHasDTU(String hasDTU) {
            this.hasDTU = hasDTU;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setProductID(long productID) {
            this.productID = productID;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductPrice(double productPrice) {
            this.productPrice = productPrice;
        }

        public void setSubBrandID(long subBrandID) {
            this.subBrandID = subBrandID;
        }

        /**
         * Sets six fields; hasDTU stays null, so two Products built this way differ in equals only
         * by the six given values.
         */
        public Product(long productID, String productName, double productPrice, String currency, long subBrandID, String imagePath) {
            this.productID = productID;
            this.productName = productName;
            this.productPrice = productPrice;
            this.currency = currency;
            this.subBrandID = subBrandID;
            this.imagePath = imagePath;
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them (long, String, double,
         * String, long, String, String); any mismatch shifts every later value.
         */
        public Product(Parcel in) {
            productID = in.readLong();
            productName = in.readString();
            productPrice = in.readDouble();
            currency = in.readString();
            subBrandID = in.readLong();
            imagePath = in.readString();
            hasDTU = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here is the wire format that the Parcel constructor reads back; add any new
         * field at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(productID);
            dest.writeString(productName);
            dest.writeDouble(productPrice);
            dest.writeString(currency);
            dest.writeLong(subBrandID);
            dest.writeString(imagePath);
            dest.writeString(hasDTU);
        }
    }

    /**
     * Groups Products under one tag id and keeps them in a map keyed by productID plus a list for
     * display.
     */
    public static class SubBrand extends EServicesParent<Long, Product> {

        private long brandID;

        /**
         * Final and shared with the parent's bookkeeping: getChildList and getProducts return this
         * same live list, so adding to it directly bypasses the id map and contains() will not see
         * the item.
         */
        private final List<Product> products = new ArrayList<>();

        private long subBrandID;

        private String subBrandName;

        public SubBrand() {
        }

        public long getBrandID() {
            return brandID;
        }

        @Override
        public List<Product> getChildList() {
            return products;
        }

        public String getNameInLowerCase() {
            return !TextUtils.isEmpty(subBrandName) ? subBrandName.toLowerCase() : "";
        }

        public List<Product> getProducts() {
            return products;
        }

        public long getSubBrandID() {
            return subBrandID;
        }

        public String getSubBrandName() {
            return subBrandName;
        }

        public void setBrandID(long brandID) {
            this.brandID = brandID;
        }

        /**
         * Replaces all children. A null argument simply empties the SubBrand. Duplicate productIDs
         * in the input keep only the first, since put ignores a known id.
         */
        public void setProducts(List<Product> products) {
            // Copies the input before clearing, so passing getProducts() itself still works;
            // without the copy, clear() would empty the argument before the loop reads it.
            List<Product> newProducts = (products != null) ? (new ArrayList<>(products)) : new ArrayList<>();
            // Both the map and the list are reset here; clearing only one would let put either
            // skip ids that are already gone or append duplicates.
            clearChildMap();
            this.products.clear();

            // Reaches the private productID field directly; this is legal because all these
            // classes nest in the same outer class.
            if (!newProducts.isEmpty()) {
                for (Product product : newProducts)
                    put(product.productID, product);
            }
        }

        public void setSubBrandID(long subBrandID) {
            this.subBrandID = subBrandID;
        }

        public void setSubBrandName(String subBrandName) {
            this.subBrandName = subBrandName;
        }

        /**
         * Sorts only the list; the id map is order-free and needs no update. Products with null or
         * empty names sort first because their key is "".
         */
        @Override
        public void sortChildList() {
            if (products.isEmpty())
                return;

            // Comparator.comparing needs API level 24 (N); older devices get an equivalent lambda,
            // so both branches give the same String.compareTo order, e.g. "apple" before "Banana"
            // once both are lower-cased.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Collections.sort(products, Comparator.comparing(Product::getNameInLowerCase));
            else
                Collections.sort(products, (product1, product2) -> product1.getNameInLowerCase().compareTo(product2.getNameInLowerCase()));
        }

        /**
         * Leaves the product list empty; children are added afterwards with put or setProducts.
         */
        public SubBrand(long subBrandID, String subBrandName, long brandID) {
            this.subBrandID = subBrandID;
            this.subBrandName = subBrandName;
            this.brandID = brandID;
        }
    }

    /**
     * Groups SubBrands under one brand, keyed by subBrandID, and carries the brand image path.
     */
    public static class Brand extends EServicesParent<Long, SubBrand> {

        private final List<SubBrand> subBrands = new ArrayList<>();

        private long brandID;

        private String brandName;

        private long categoryID;

        private String imagePath;

        public Brand() {
        }

        public long getBrandID() {
            return brandID;
        }

        public String getBrandName() {
            return brandName;
        }

        public long getCategoryID() {
            return categoryID;
        }

        @Override
        public List<SubBrand> getChildList() {
            return subBrands;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getNameInLowerCase() {
            return !TextUtils.isEmpty(brandName) ? brandName.toLowerCase() : "";
        }

        public List<SubBrand> getSubBrands() {
            return subBrands;
        }

        public void setBrandID(long brandID) {
            this.brandID = brandID;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setCategoryID(long categoryID) {
            this.categoryID = categoryID;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        /**
         * Same replace-all rule as SubBrand.setProducts: it copies the input first, resets the map
         * and list, and keeps the first SubBrand for each repeated subBrandID.
         */
        public void setSubBrands(List<SubBrand> subBrands) {
            List<SubBrand> newSubBrands = (subBrands != null) ? (new ArrayList<>(subBrands)) : new ArrayList<>();
            clearChildMap();
            this.subBrands.clear();

            if (!newSubBrands.isEmpty()) {
                for (SubBrand subBrand : newSubBrands)
                    put(subBrand.subBrandID, subBrand);
            }
        }

        /**
         * Orders SubBrands by lower-cased name. Collections.sort is stable, so SubBrands with
         * equal names keep their insertion order.
         */
        @Override
        public void sortChildList() {
            if (subBrands.isEmpty())
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Collections.sort(subBrands, Comparator.comparing(SubBrand::getNameInLowerCase));
            else
                Collections.sort(subBrands, (sub1, sub2) -> sub1.getNameInLowerCase().compareTo(sub2.getNameInLowerCase()));
        }

        public Brand(long brandID, String brandName, long categoryID, String imagePath) {
            this.brandID = brandID;
            this.brandName = brandName;
            this.categoryID = categoryID;
            this.imagePath = imagePath;
        }
    }

    /**
     * Groups Brands under one category id and country; it also reports whether it still holds only
     * default values.
     */
    public static class Category extends EServicesParent<Long, Brand> implements EmptyCheckable {

        private final List<Brand> brands = new ArrayList<>();

        private long categoryID;

        private String categoryName;

        private long countryID;

        public Category() {
        }

        public List<Brand> getBrands() {
            return brands;
        }

        public long getCategoryID() {
            return categoryID;
        }

        public String getCategoryName() {
            return categoryName;
        }

        @Override
        public List<Brand> getChildList() {
            return brands;
        }

        public long getCountryID() {
            return countryID;
        }

        public String getNameInLowerCase() {
            return !TextUtils.isEmpty(categoryName) ? categoryName.toLowerCase() : "";
        }

        /**
         * True only when every field is still at its default: ids 0, name null or empty, and the
         * brand list empty as judged by AppUtils.isEmptyList. A Category with id 0 but one Brand
         * is not empty.
         */
        @Override
        public boolean isEmpty() {
            return categoryID == 0 &&
                    TextUtils.isEmpty(categoryName) &&
                    countryID == 0 &&
                    AppUtils.isEmptyList(brands);
        }

        /**
         * Same copy-then-reset-then-put sequence as the other setters; Brands are keyed by
         * brandID, and a repeated id keeps the first Brand.
         */
        public void setBrands(List<Brand> brands) {
            List<Brand> newBrands = (brands != null) ? (new ArrayList<>(brands)) : new ArrayList<>();
            clearChildMap();
            this.brands.clear();

            if (!newBrands.isEmpty()) {
                for (Brand brand : newBrands)
                    put(brand.brandID, brand);
            }
        }

        public void setCategoryID(long categoryID) {
            this.categoryID = categoryID;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setCountryID(long countryID) {
            this.countryID = countryID;
        }

        /**
         * Orders Brands by lower-cased name with the same API-level split as the other levels.
         */
        @Override
        public void sortChildList() {
            if (brands.isEmpty())
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Collections.sort(brands, Comparator.comparing(Brand::getNameInLowerCase));
            else
                Collections.sort(brands, (brand1, brand2) -> brand1.getNameInLowerCase().compareTo(brand2.getNameInLowerCase()));
        }

        public Category(long categoryID, String categoryName) {
            this.categoryID = categoryID;
            this.categoryName = categoryName;
        }
    }

    /**
     * Root of the tree: it holds the category list, the path Config and the country fields copied
     * from CountryFromAPI.
     */
    public static class Country {

        /**
         * Unlike the lower levels, this is a plain list with no id map, so nothing here prevents
         * duplicate Category ids.
         */
        private List<Category> categories;

        private Config config;

        private String countryFlagImage;

        private long countryID;

        private String countryName;

        private int operatorStoreID;

        private String currency;

        public Country() {
        }

        /**
         * Never returns null. When categories is null, the fresh empty list it returns is not
         * stored, so items added to that list are lost.
         */
        public List<Category> getCategories() {
            return (categories != null) ? categories : new ArrayList<>();
        }

        public Config getConfig() {
            return config;
        }

        public String getCountryFlagImage() {
            return countryFlagImage;
        }

        public long getCountryID() {
            return countryID;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getCurrency() {
            return currency;
        }

        public int getOperatorStoreID() {
            return operatorStoreID;
        }

        /**
         * Stores the given list itself, not a copy, so later changes to the caller's list show
         * through here.
         */
        public void setCategories(List<Category> categories) {
            this.categories = categories;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        public void setCountryFlagImage(String countryFlagImage) {
            this.countryFlagImage = countryFlagImage;
        }

        public void setCountryID(long countryID) {
            this.countryID = countryID;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setOperatorStoreID(int operatorStoreID) {
            this.operatorStoreID = operatorStoreID;
        }

        /**
         * Reads every field from countryFromAPI, so a null argument throws. It starts with an
         * empty, stored category list and a default Config whose paths are "".
         */
        public Country(CountryFromAPI countryFromAPI) {
            setCountryID(countryFromAPI.getCountryID());
            setCountryName(countryFromAPI.getCountryName());
            setOperatorStoreID(countryFromAPI.getOperatorStoreID());
            setCountryFlagImage(countryFromAPI.getCountryFlagImage());
            setCurrency(countryFromAPI.getCurrency());
            setCategories(new ArrayList<>());
            setConfig(new Config());
        }
    }

    /**
     * Display position of one category within one country, keyed by the pair (countryID,
     * categoryID).
     */
    public static class CategoryOrder {

        private long categoryID;

        private long countryID;

        private int displayOrder;

        public CategoryOrder() {
        }

        public long getCategoryID() {
            return categoryID;
        }

        public long getCountryID() {
            return countryID;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public void setCategoryID(long categoryID) {
            this.categoryID = categoryID;
        }

        public void setCountryID(long countryID) {
            this.countryID = countryID;
        }

        public void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }

        /**
         * The argument order is country, category, then position, which differs from the order the
         * fields are declared in.
         */
        public CategoryOrder(long countryID, long categoryID, int displayOrder) {
            this.countryID = countryID;
            this.categoryID = categoryID;
            this.displayOrder = displayOrder;
        }
    }

    /**
     * Favourite entry keeping a product id next to an optional full Product; nothing here keeps
     * favProductID equal to favProduct's productID.
     */
    public static class Favourite {

        private Product favProduct;

        private long favProductID;

        public Favourite() {
        }

        public Product getFavProduct() {
            return favProduct;
        }

        public long getFavProductID() {
            return favProductID;
        }

        public void setFavProduct(Product favProduct) {
            this.favProduct = favProduct;
        }

        public void setFavProductID(long favProductID) {
            this.favProductID = favProductID;
        }
    }

    //----------------------------------------------------------------------------------------------
    //                                  E S e r v i c e s  P a r e n t
    //----------------------------------------------------------------------------------------------

    public static abstract class EServicesParent<T, K> {

        /**
         * Id index used by put and contains; subclasses keep the matching ordered list, which is
         * the one shown to the user.
         */
        private final HashMap<T, K> childMap = new HashMap<>();

        /**
         * Private, so only classes nested in EServicesModel can extend this, which limits the tree
         * to the three levels declared here.
         */
        private EServicesParent() {
        }

        /**
         * Clears only the map; the list from getChildList keeps its items, so a reset must also
         * clear that list, as the bulk setters do.
         */
        public void clearChildMap() {
            childMap.clear();
        }

        public boolean contains(T id) {
            return childMap.containsKey(id);
        }

        /**
         * Returns null for an unknown id, the same as HashMap.get.
         */
        public K get(T id) {
            return childMap.get(id);
        }

        // Returns the already stored child when the id is known, otherwise stores and returns the new one
        public K put(T id, K child) {
            // With a known id, the stored child wins: put(5, a) then put(5, b) returns a and
            // leaves exactly one item in the list.
            if (contains(id))
                return childMap.get(id);

            // The map is updated before the list, and both change together, so for children added
            // through put the map and the list stay in step.
            childMap.put(id, child);
            getChildList().add(child);
            return child;
        }

        /**
         * Must return the subclass's live, mutable list, because put appends to it.
         */
        public abstract List<K> getChildList();

        /**
         * Implementations sort getChildList in place by lower-cased name and return early when it
         * is empty.
         */
        public abstract void sortChildList();
    }
}
