package com.quadatro.viva.model;

/**
 * Holds one subcategory id and its name as plain public fields.
 */
public class PartnerSubCategory {

    public int SUB_CATEGORY_ID;
    public String SUB_CATEGORY_NAME;
}
