/*
 * Gson fills this object from the gym response. Any key that is missing leaves its field null, so
 * every getter can return null. No values are checked or changed here. The latitude and longitude
 * use Double rather than double, so missing coordinates stay null instead of becoming 0.0, which
 * is a real position.
 */
package com.weldaza.fma.model;

import java.util.List;

/**
 * The gym's contact details as the API sends them. Hours are free text per day, null when closed.
 */
public class Contact {
    private String address;
    private String address2;
    private String title;
    private String comments;
    private String phone;
    private String email;
    private String website;
    private Double latitude;
    private Double longitude;
    /**
     * This is null, not an empty list, when the response has no extra links, so callers must check
     * for null before they loop over it.
     */
    private List<ExtraLink> extraLinks;
    /**
     * There is one free-text field for each weekday, and each one is read separately. The text is
     * kept as the server sent it and is never parsed.
     */
    private String monday;
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;
    private String sunday;

    public String getAddress() {
        return address;
    }

    public String getAddress2() {
        return address2;
    }

    public String getTitle() {
        return title;
    }

    public String getComments() {
        return comments;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public List<ExtraLink> getExtraLinks() {
        return extraLinks;
    }

    public String getMonday() {
        return monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public String getFriday() {
        return friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public String getSunday() {
        return sunday;
    }
}
