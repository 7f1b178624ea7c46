/*
 * When the key is missing, success stays false.
 */
package com.weldaza.fma.network.api.responses;

public class AddCreditCardResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
