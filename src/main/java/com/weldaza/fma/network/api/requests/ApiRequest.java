/*
 * Every API call goes through this base class. The constructor turns the body into a JSON string
 * with Gson and joins the base URL from the settings to the path. execute() then adds the request
 * to the shared Volley queue. When the answer arrives, Volley calls parseNetworkResponse on a
 * worker thread. That method decodes the JSON into the Type it was given, and then either the
 * listener or the error listener is called.
 */
package com.weldaza.fma.network.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.weldaza.fma.Application;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.config.ConfigurationServiceProvider;

/**
 * A request to the app's API, at the base URL from the settings, on the app's Volley queue. The
 * body and the answer are JSON, read and written with Gson.
 */
public class ApiRequest<T> extends JsonRequest<T> {
    /**
     * A single Gson instance is shared by every request. It is used both to write request bodies
     * and to read responses.
     */
    private static final Gson GSON = new Gson();

    private final String authToken;
    private final Type type;

    public ApiRequest(int method, String path, String authToken, Object body, Type type,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The base URL and the path are joined directly, so the base URL must end with a
        // separator. For example, a base ending in "/" plus "gym" forms the gym URL. A null body
        // means that no body is sent.
        super(method, Application.getInstance().getSettings().getApiBaseUrl() + path,
                body == null ? null : GSON.toJson(body), listener, errorListener);
        this.authToken = authToken;
        this.type = type;
        // Volley does not store these responses in its cache, so each request goes to the network.
        setShouldCache(false);
    }

    /**
     * The request must be built on a thread where Application is already created. The answer comes
     * back through the listeners, not as a return value.
     */
    public void execute() {
        Application.getInstance().getRequestQueue().add(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built for each call. The three configuration values come from
        // ConfigurationServiceProvider, and the auth token is the one given to this request.
        Map<String, String> headers = new HashMap<>();
        headers.put("Api-Key", ConfigurationServiceProvider.Companion.getApiKey());
        headers.put("Site-Id", ConfigurationServiceProvider.Companion.getSiteId());
        headers.put("Access-Token", ConfigurationServiceProvider.Companion.getAccessToken());
        headers.put("Auth-Token", authToken);
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever the response headers say. The Type can
            // be generic, as in PromosRequest's List of Promo.
            T result = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            // Malformed JSON turns into a Volley ParseError, which goes to the error listener. The
            // success listener is not called.
            return Response.error(new ParseError(e));
        }
    }
}
