/*
 * Captures the generic List of SubBrand type as a reusable Gson TypeToken.
 */
package com.quadatro.viva.activities.services.eservices;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SubBrandListType extends TypeToken<List<EServicesModel.SubBrand>> { }
