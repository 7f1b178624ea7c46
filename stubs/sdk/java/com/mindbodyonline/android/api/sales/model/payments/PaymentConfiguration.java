// Stand-in for the payments SDK's payment configuration of a studio: its card rules and stored methods.

package com.mindbodyonline.android.api.sales.model.payments;

import java.util.List;

public class PaymentConfiguration {
    private final CreditCardRules creditCardRules;
    private final List<PaymentMethod> paymentMethods;

    public PaymentConfiguration(CreditCardRules creditCardRules, List<PaymentMethod> paymentMethods) {
        this.creditCardRules = creditCardRules;
        this.paymentMethods = paymentMethods;
    }

    public CreditCardRules getCreditCardRules() {
        return creditCardRules;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    /** The card types (names as e.d.a.a.a.f.b gives them) that the studio accepts. */
    public static class CreditCardRules {
        private final String[] creditCardTypesAccepted;

        public CreditCardRules(String... creditCardTypesAccepted) {
            this.creditCardTypesAccepted = creditCardTypesAccepted;
        }

        public String[] getCreditCardTypesAccepted() {
            return creditCardTypesAccepted;
        }
    }
}
