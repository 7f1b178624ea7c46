/*
 * Sends a POST to the client's credit-card path, with the whole Client serialized as the body. The
 * auth token is taken from the shared gym details at the moment the request is built.
 */
package com.weldaza.fma.network.api.requests;

import android.net.Uri;

import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.network.api.responses.AddCreditCardResponse;

import java.util.Map;

/**
 * Sends the client with its new card to the client's account. The extra models name what else the
 * server is to update, as query parameters.
 */
public class AddCreditCardRequest extends ApiRequest<AddCreditCardResponse> {

    public AddCreditCardRequest(Client client, Map<String, String> extraModels, Response.ErrorListener errorListener,
                                Response.Listener<AddCreditCardResponse> listener) {
        // path() is static because it has to run before super() is called.
        super(Method.POST, path(client, extraModels),
                Application.getInstance().getDataManager().getGymDetails().getAuthToken(), client,
                AddCreditCardResponse.class, listener, errorListener);
    }

    /**
     * clientId "a b" with extraModels {x=1, y=2} gives "clients/a%20b/credit-card?x=1&y=2". An
     * empty map leaves no "?". extraModels must not be null.
     */
    private static String path(Client client, Map<String, String> extraModels) {
        StringBuilder path = new StringBuilder("clients/" + Uri.encode(client.getId()) + "/credit-card");
        char separator = '?';
        // The first pair is preceded by "?" and every later pair by "&". The order of the pairs
        // follows the iteration order of the map.
        for (Map.Entry<String, String> extraModel : extraModels.entrySet()) {
            path.append(separator).append(Uri.encode(extraModel.getKey())).append('=')
                    .append(Uri.encode(extraModel.getValue()));
            separator = '&';
        }
        return path.toString();
    }
}
