/*
 * Mutable holder for data read from a card, with a getter and setter pair per field. It keeps the
 * PAN, expiry, three tracks, PIN, service code and account name. It also holds plate and odometer
 * values, and boolean flags for card type and for which extra inputs are present. No method
 * derives one field from another, so callers must set the flags and the values together.
 */
package com.quadatro.viva.model;

public class CardData {

    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the accessors.
     */
    String expireDate;
    String pan;
    String track1;
    String track2;
    String track3;
    String pin;
    String serviceCode;
    String accountName;

    /**
     * Two plate values are kept apart, one entered by the user and one taken from the card. This
     * class never compares them.
     */
    String plateNumberFromUser;
    String plateNumberFromCard;
    /**
     * Boxed Integer, so it starts as null and getOdometer can return null. Unboxing it into an int
     * without a check throws a NullPointerException.
     */
    Integer odometer;

    /**
     * These flags start false and are independent of the pin, odometer and plate fields. For
     * example, hasPin can be true while pin is still null.
     */
    boolean hasPin;
    boolean hasOdometer;
    boolean hasPlate;
    boolean isMagCard;
    boolean isTagCard;
    boolean notNull;
    boolean stopSearch;

    /**
     * Leaves every String and the odometer null and every flag false.
     */
    public CardData() {
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public boolean isHasPin() {
        return hasPin;
    }

    public void setHasPin(boolean hasPin) {
        this.hasPin = hasPin;
    }

    public boolean isMagCard() {
        return isMagCard;
    }

    /**
     * The parameter is named magCard but sets the isMagCard field that isMagCard() returns.
     */
    public void setMagCard(boolean magCard) {
        isMagCard = magCard;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public boolean isTagCard() {
        return isTagCard;
    }

    public void setTagCard(boolean tagCard) {
        isTagCard = tagCard;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public boolean isHasOdometer() {
        return hasOdometer;
    }

    public void setHasOdometer(boolean hasOdometer) {
        this.hasOdometer = hasOdometer;
    }

    public boolean isHasPlate() {
        return hasPlate;
    }

    public void setHasPlate(boolean hasPlate) {
        this.hasPlate = hasPlate;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public String getPlateNumberFromUser() {
        return plateNumberFromUser;
    }

    public void setPlateNumberFromUser(String plateNumberFromUser) {
        this.plateNumberFromUser = plateNumberFromUser;
    }

    public String getPlateNumberFromCard() {
        return plateNumberFromCard;
    }

    public void setPlateNumberFromCard(String plateNumberFromCard) {
        this.plateNumberFromCard = plateNumberFromCard;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isStopSearch() {
        return stopSearch;
    }

    public void setStopSearch(boolean stopSearch) {
        this.stopSearch = stopSearch;
    }
}
