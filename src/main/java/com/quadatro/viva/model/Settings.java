/*
 * Holds the system currency as an id and abbreviation pair, plus a maximum radius in meters and a
 * step value.
 */
package com.quadatro.viva.model;

public class Settings {
	public Currency SystemCurrency;
    public int MaxRadiusMeter;
    public int Step;
    
    public static class Currency{
        public long Id;
        public String Abbreviation;
    }
}
