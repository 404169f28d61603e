/*
 * Defines six constants, each with a unique int id from 1 to 6 and a name; get maps an id back to
 * its constant.
 */
package com.telsano.merchant.models;

import android.content.Context;

public enum  EVApiEnum {

    ASR_JAWAL (1 , "AsrJawal"),
    SODETEL (2 , "Sodetel"),
    WISE (3 , "Wise"),
    CYBERIA (4 , "Cyberia"),
    IDM (5 , "IDM"),
    MOBI (6 , "Mobi");

    private int id;
    private String name;

    EVApiEnum(int id , String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Searches values() in order and returns null for any id outside 1 to 6, for example get(0).
     */
    public static EVApiEnum get(int id){
        for (EVApiEnum evae: values()){
            if (evae.getId() == id) return evae;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getName(Context context) {
        return name;
    }
}
