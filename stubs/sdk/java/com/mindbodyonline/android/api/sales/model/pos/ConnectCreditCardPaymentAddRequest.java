// Stand-in for the payments SDK's request that adds a card at a studio's point of sale.

package com.mindbodyonline.android.api.sales.model.pos;

import com.mindbodyonline.android.api.sales.model.payments.BillingInfo;

public class ConnectCreditCardPaymentAddRequest {
    private final String cardNumber;
    private final String cardType;
    private final int expirationMonth;
    private final int expirationYear;
    private final BillingInfo billingInfo;
    /** True for a Maestro debit card (type code 5 of e.d.a.a.a.f.b). */
    private final boolean maestro;
    /** True when the card is used once and not stored. */
    private final boolean temporary;

    public ConnectCreditCardPaymentAddRequest(String cardNumber, String cardType, int expirationMonth,
            int expirationYear, BillingInfo billingInfo, boolean maestro, boolean temporary) {
        this.cardNumber = cardNumber;
        this.cardType = cardType;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.billingInfo = billingInfo;
        this.maestro = maestro;
        this.temporary = temporary;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public BillingInfo getBillingInfo() {
        return billingInfo;
    }
}
