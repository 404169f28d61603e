/*
 * Converts eservices model objects and lists to JSON text, and parses categories, config and
 * single products back from JSON, all through one shared Gson instance. Each method is a stateless
 * one-line call, so the JSON form is whatever Gson derives from the model classes' fields.
 */
package com.quadatro.viva.activities.services.eservices;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

abstract class EServicesJson {

    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    private static final Gson gson = new Gson();


    static String toJsonBrands(List<EServicesModel.Brand> brands) {
        return gson.toJson(brands);
    }

    static String toJsonSubBrands(List<EServicesModel.SubBrand> subBrands) {
        return gson.toJson(subBrands);
    }

    static String toJsonCategories(List<EServicesModel.Category> categories)
    {
        return gson.toJson(categories);
    }

    static String toJsonProducts(List<EServicesModel.Product> products)
    {
        return gson.toJson(products);
    }

    static String toJsonConfig(EServicesModel.Config config) {
        return gson.toJson(config);
    }

    static String toJsonProduct(EServicesModel.Product product) {
        return gson.toJson(product);
    }




    static List<EServicesModel.Category> fromJsonCategories(String json)
    {
        // The anonymous TypeToken subclass keeps the List element type at runtime, so Gson builds
        // Category objects instead of generic maps.
        Type listType = new TypeToken<List<EServicesModel.Category>>(){}.getType();
        return gson.fromJson(json, listType);
    }

    static EServicesModel.Config fromJsonConfig(String json) {
        Type type = new TypeToken<EServicesModel.Config>(){}.getType();
        return gson.fromJson(json, type);
    }

    static EServicesModel.Product fromJsonProduct(String json)
    {
        Type type = new TypeToken<EServicesModel.Product>(){}.getType();
        return gson.fromJson(json, type);
    }


}
