/*
 * Gson fills this from the gym response. Any of the three parts is null when its key is missing.
 */
package com.weldaza.fma.model;

import java.util.List;

/**
 * The gym info the server sends: its contact, its settings and its promos groups.
 */
public class GymInfo {
    private Contact contact;
    private GymSettings settings;
    /**
     * MainNavigationActivity builds one drawer entry for each group in this list, in the order of
     * the list.
     */
    private List<PromosGroup> promosGroups;

    public Contact getContact() {
        return contact;
    }

    public GymSettings getSettings() {
        return settings;
    }

    public List<PromosGroup> getPromosGroups() {
        return promosGroups;
    }
}
