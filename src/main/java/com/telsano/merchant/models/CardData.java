/*
 * Collects the details of a presented card in one mutable object: three track strings, PAN, PIN,
 * expiry, service code, account name, two plate numbers, an odometer reading and several flags.
 * Every field is set and read through plain accessors, and none of them checks a value or links
 * one field to another.
 */
package com.telsano.merchant.models;

public class CardData {

    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * directly without the setters; the booleans start false and the strings start null.
     */
    boolean hasPlate , hasOdometer;
    boolean hasPin , notNull , isTagCard , isMagCard , stopSearch;
    String track1 , track2 , track3 , pin, pan, plateNumberFromCard, plateNumberFromUser, expireDate, serviceCode, accountName;
    /**
     * A boxed Integer, so an unset reading stays null instead of 0; setOdometer does not touch
     * hasOdometer, so the flag and the value can disagree unless both are set.
     */
    Integer odometer;

    public String getAccountName() {
        return accountName;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public String getPan() {
        return pan;
    }

    public String getPin() {
        return pin;
    }

    public String getPlateNumberFromCard() {
        return plateNumberFromCard;
    }

    /**
     * The plate from the card and the plate from the user are stored in separate fields, and
     * nothing in this class compares them.
     */
    public String getPlateNumberFromUser() {
        return plateNumberFromUser;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public boolean isHasOdometer() {
        return hasOdometer;
    }

    public boolean isHasPin() {
        return hasPin;
    }

    public boolean isHasPlate() {
        return hasPlate;
    }

    public boolean isMagCard() {
        return isMagCard;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public boolean isStopSearch() {
        return stopSearch;
    }

    public boolean isTagCard() {
        return isTagCard;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setHasOdometer(boolean hasOdometer) {
        this.hasOdometer = hasOdometer;
    }

    public void setHasPin(boolean hasPin) {
        this.hasPin = hasPin;
    }

    public void setHasPlate(boolean hasPlate) {
        this.hasPlate = hasPlate;
    }

    /**
     * The field and its getter are both named isMagCard while the setter is setMagCard, so the
     * assignment needs no this. prefix; setTagCard works the same way.
     */
    public void setMagCard(boolean magCard) {
        isMagCard = magCard;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPlateNumberFromCard(String plateNumberFromCard) {
        this.plateNumberFromCard = plateNumberFromCard;
    }

    public void setPlateNumberFromUser(String plateNumberFromUser) {
        this.plateNumberFromUser = plateNumberFromUser;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setStopSearch(boolean stopSearch) {
        this.stopSearch = stopSearch;
    }

    public void setTagCard(boolean tagCard) {
        isTagCard = tagCard;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }
}
