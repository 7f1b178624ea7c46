/*
 * Shared helpers for the Robolectric tests. One points the local server at the port the app is
 * configured to call. The other pumps the main looper while polling a condition, because responses
 * are delivered there.
 */
package com.weldaza.fma;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.weldaza.beatzbarre.R;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.ApiServer;

public final class TestSupport {

    /**
     * Starts the replacement server on the port of the app's API base URL setting.
     */
    public static ApiServer startServer() throws Exception {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        return ApiServer.start(Uri.parse(baseUrl).getPort());
    }

    /**
     * Runs the main looper until the condition holds, as the server's answers arrive there.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A ten-second ceiling. On timeout an AssertionError is thrown, so a test fails instead of
        // hanging forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The sleep gives background threads time to finish. idle then runs whatever they
            // posted to the main looper, before the condition is checked again.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
