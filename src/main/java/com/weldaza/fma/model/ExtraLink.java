/*
 * Gson fills both fields from the response, so either one may be null if its key is missing.
 */
package com.weldaza.fma.model;

/**
 * An extra contact link, shown as a button labelled with label that opens url.
 */
public class ExtraLink {
    private String url;
    private String label;

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }
}
