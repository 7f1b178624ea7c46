// Stand-in for the SDK's obfuscated world-region service: countries (cached) and their provinces.

package e.d.d.a.c.a;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.mindbodyonline.domain.WorldRegionCountry;
import com.mindbodyonline.domain.WorldRegionProvince;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();
    private final List<WorldRegionCountry> countries = new ArrayList<>();

    private g_2() {
    }

    public static g_2 h() {
        return INSTANCE;
    }

    /** The cached countries, empty until c() has loaded them. */
    public List<WorldRegionCountry> d() {
        return countries;
    }

    /** Loads the countries from the server into the cache, then hands them to the listener. */
    public void c(Response.Listener<List<WorldRegionCountry>> listener, Response.ErrorListener errorListener) {
        e.d.d.a.a.a(Request.Method.GET, "countries", null, new TypeToken<List<WorldRegionCountry>>() { }.getType(),
                (List<WorldRegionCountry> loaded) -> {
                    countries.clear();
                    if (loaded != null) {
                        countries.addAll(loaded);
                    }
                    listener.onResponse(countries);
                }, errorListener);
    }

    /** Loads the country's provinces (an empty list for a country without them); errorListener may be null. */
    public void a(WorldRegionCountry country, Response.Listener<List<WorldRegionProvince>> listener,
            Response.ErrorListener errorListener) {
        e.d.d.a.a.a(Request.Method.GET, "countries/" + country.getCode() + "/provinces", null,
                new TypeToken<List<WorldRegionProvince>>() { }.getType(), listener, errorListener);
    }

    /** The index of the default locale's country in the list, -1 when it is absent. */
    public static int d(List<WorldRegionCountry> countries) {
        String code = Locale.getDefault().getCountry();
        for (int i = 0; i < countries.size(); i++) {
            if (code.equalsIgnoreCase(countries.get(i).getCode())) {
                return i;
            }
        }
        return -1;
    }
}
