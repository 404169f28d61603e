/*
 * Gson TypeToken that captures List<EServicesModel.Product>, keeping the element type that erasure
 * would drop.
 */
package com.quadatro.viva.activities.services.eservices;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ProductListType extends TypeToken<List<EServicesModel.Product>> {

    public ProductListType() {
    }
}
