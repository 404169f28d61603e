package com.quadatro.viva.model;

/**
 * Holds one category id and its name as plain public fields.
 */
public class PartnerCategory {

    public int CATEGORY_ID;
    public String CATEGORY_NAME;
}
