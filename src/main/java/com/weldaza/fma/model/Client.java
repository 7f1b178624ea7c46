/*
 * Gson writes both fields into the request body, even clientCreditCard, which has no getter. The
 * id also becomes part of the request path.
 */
package com.weldaza.fma.model;

/**
 * The signed-in client that AddCreditCardRequest sends, with the card to add.
 */
public class Client {
    private String id;
    private ClientCreditCard clientCreditCard;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setClientCreditCard(ClientCreditCard clientCreditCard) {
        this.clientCreditCard = clientCreditCard;
    }
}
