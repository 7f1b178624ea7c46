/*
 * Fetches the promos of one group as a JSON list, sending no body.
 */
package com.weldaza.fma.network.api.requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.weldaza.fma.model.Promo;

import java.util.List;

public class PromosRequest extends ApiRequest<List<Promo>> {

    public PromosRequest(String authToken, int promosGroupId, Response.Listener<List<Promo>> listener,
                         Response.ErrorListener errorListener) {
        // The anonymous TypeToken subclass keeps List of Promo as a full generic type at runtime,
        // so Gson builds Promo objects rather than generic maps. With id 7 the path is
        // "promos-groups/7/promos".
        super(Method.GET, "promos-groups/" + promosGroupId + "/promos", authToken, null,
                new TypeToken<List<Promo>>() { }.getType(), listener, errorListener);
    }
}
