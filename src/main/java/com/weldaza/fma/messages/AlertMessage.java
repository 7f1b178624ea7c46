/*
 * A message of one line, which DialogHelper shows in an alert.
 */
package com.weldaza.fma.messages;

public class AlertMessage {
    private final String message;

    public AlertMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
