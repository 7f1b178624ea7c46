// Stand-in for the payments SDK's stored payment method, as the server returns it.

package com.mindbodyonline.android.api.sales.model.payments;

public class PaymentMethod {
    private int id;
    private String type;
    private String cardType;
    private String cardLastFour;
    private int expirationMonth;
    private String expirationYear;

    public String getType() {
        return type;
    }

    public String getCardLastFour() {
        return cardLastFour;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }
}
