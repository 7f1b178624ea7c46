// Stand-in for the payments SDK's obfuscated set-up: sends the services' JSON requests on the app's queue.

package e.d.d.a;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import e.d.d.a.c.a.g_2;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public final class a {
    private static final Gson GSON = new Gson();
    private static RequestQueue queue;
    private static String baseUrl;

    private a() {
    }

    /** Sets the SDK up on the app's queue and base URL (ending with '/'), with empty caches. */
    public static void init(RequestQueue requestQueue, String apiBaseUrl) {
        queue = requestQueue;
        baseUrl = apiBaseUrl;
        g_2.h().d().clear();
    }

    /** Makes sure the SDK is set up: fails fast when init was not called. */
    public static void d() {
        if (queue == null) {
            throw new IllegalStateException("e.d.d.a.a.init was not called");
        }
    }

    /** Sends the body (if any) as JSON to base URL + path; the listener gets the answer parsed as type. */
    public static <T> void a(int method, String path, Object body, Type type,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        d();
        Request<T> request = new JsonRequest<T>(method, baseUrl + path, body == null ? null : GSON.toJson(body),
                listener, errorListener) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    T value = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), type);
                    return Response.success(value, HttpHeaderParser.parseCacheHeaders(response));
                } catch (RuntimeException ex) {
                    return Response.error(new ParseError(ex));
                }
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }
}
