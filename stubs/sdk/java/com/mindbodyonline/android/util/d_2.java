// Stand-in for the payments SDK's JSON serialiser: hands on to Gson.

package com.mindbodyonline.android.util;

import com.google.gson.Gson;

public final class d_2 {
    private static final Gson GSON = new Gson();

    private d_2() {
    }

    public static String a(Object object) {
        return GSON.toJson(object);
    }
}
