package com.quadatro.viva.model;

import java.util.ArrayList;

/**
 * A partner branch with its contact details, location, media, support partners and a preview of
 * its products.
 */
public class Branch {

    public long Id;
    public String Name;
    public String Address;
    public String Phone;
    public String EmailAddress;
    public String Url;
    public String CoordinatesX;
    public String CoordinatesY;
    public String LogoModifiedAt;
    public String Categories;
    public String OtherBranches;
    public ArrayList<Support> Supports;
    public ArrayList<Media> Medias;
    public ArrayList<ProductPreview> ProductsPreview;

    public static class Media {
        public String Url;
        public String LastModified;
    }

    public static class Support {
        public long Id;
        public String Name;
    }
}
