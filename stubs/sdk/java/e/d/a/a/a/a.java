// Stand-in for the payments SDK's obfuscated card service of a studio's point of sale.

package e.d.a.a.a;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod;
import com.mindbodyonline.android.api.sales.model.pos.ConnectCreditCardPaymentAddRequest;

import java.util.List;

public final class a {
    private a() {
    }

    /** Adds the card at the studio; the listener gets the new payment method. */
    public static void a(int studioId, ConnectCreditCardPaymentAddRequest request,
            Response.Listener<PaymentMethod> listener, Response.ErrorListener errorListener) {
        e.d.d.a.a.a(Request.Method.POST, "studios/" + studioId + "/payment-methods", request,
                PaymentMethod.class, listener, errorListener);
    }

    /** Lists the studio's stored payment methods. */
    public static void c(int studioId, Response.Listener<List<PaymentMethod>> listener,
            Response.ErrorListener errorListener) {
        e.d.d.a.a.a(Request.Method.GET, "studios/" + studioId + "/payment-methods", null,
                new TypeToken<List<PaymentMethod>>() { }.getType(), listener, errorListener);
    }
}
