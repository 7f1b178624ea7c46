/*
 * A plain holder that the contact screen fills in with setters. type chooses how the row is shown,
 * and actionListener, when it is not null, receives the tap together with the row itself.
 */
package com.weldaza.fma.model.views;

import android.view.View;

/**
 * One row of the contact screen: its kind, title, text and the action run when it is tapped
 * (null for rows that do nothing).
 */
public class ContactInfo {
    /**
     * There is one constant for each kind of row that the contact screen builds. A new kind needs
     * a new constant here.
     */
    public enum ContactInfoType {
        ContactEmail, ContactPhone, ContactLogo, ContactHours, ContactNormal, ContactButton
    }

    /**
     * The row is passed back to the listener, so one listener can serve many rows by reading each
     * row's type or info.
     */
    public interface ContactItemActionClickListener {
        void onActionClick(View view, ContactInfo contactInfo);
    }

    private ContactInfoType type;
    private String info;
    private String title;
    /**
     * This is null for rows that have no action. Callers must check it before they call the
     * listener.
     */
    private ContactItemActionClickListener actionListener;

    public ContactInfoType getType() {
        return type;
    }

    public void setType(ContactInfoType type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContactItemActionClickListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ContactItemActionClickListener actionListener) {
        this.actionListener = actionListener;
    }
}
