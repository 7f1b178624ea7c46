/*
 * Gson serializes this card through reflection, field by field. So the fields that only have
 * setters, such as cardHolder and the address parts, are still sent in the request body. Every
 * value is a String, including the expiry month and year, and each one is sent exactly as it was
 * set.
 */
package com.weldaza.fma.model;

/**
 * A card as the client API takes it. lastFour holds the full card number.
 */
public class ClientCreditCard {
    private String expMonth;
    private String expYear;
    private String lastFour;
    private String cardHolder;
    private String address;
    private String city;
    private String state;
    private String postalCode;

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
