/*
 * Wraps the caller's listener, so that a successful gym response is stored in gymDetails before
 * the listener sees it.
 */
package com.weldaza.fma.network.api.requests;

import com.android.volley.Response;
import com.weldaza.fma.data.GymDetails;
import com.weldaza.fma.model.GymInfo;

/**
 * Fetches the gym info, keeps it in the given gym details, then hands it to the listener.
 */
public class ContactRequest extends ApiRequest<GymInfo> {

    public ContactRequest(String authToken, GymDetails gymDetails, Response.Listener<GymInfo> listener,
                          Response.ErrorListener errorListener) {
        // The store happens first, so a listener that reads gymDetails, for example through
        // refreshNavigation, already finds the new info there. On failure the stored info is left
        // unchanged.
        super(Method.GET, "gym", authToken, null, GymInfo.class, gymInfo -> {
            gymDetails.setGymInfo(gymInfo);
            listener.onResponse(gymInfo);
        }, errorListener);
    }
}
