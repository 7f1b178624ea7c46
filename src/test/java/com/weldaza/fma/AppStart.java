/*
 * Boots the whole app under Robolectric against the local server and saves a screenshot of the
 * first screen. The server is stopped in finally, so its port is freed even when the launch or the
 * wait throws.
 */
package com.weldaza.fma;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import server.ApiServer;

/**
 * The app's start on this machine, where Robolectric is the Android host: runs the replacement
 * server, launches the launcher activity that the manifest names, waits for the server's first
 * answer and writes the screen to target/app-start.png. Not a test (it checks nothing); run it with
 * {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = TestSupport.startServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launcher is looked up through the package manager, not named in code, so this
            // follows whatever the manifest declares. A missing launcher entry makes launch null
            // and throws on the next line.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The wait ends once gym info is loaded, so the captured screen shows the server's
            // data rather than the empty state. TestSupport.idleUntil gives up after ten seconds.
            TestSupport.idleUntil(() -> Application.getInstance().getDataManager().getGymDetails().getGymInfo() != null);

            View screen = activity.getWindow().getDecorView();
            // The qualifier sets a 360x640dp screen at xhdpi (2x). A full-window decor view is
            // therefore about 720x1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/app-start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
