// Stand-in for the support library's ViewCompat, the two calls Iconify makes (API 21+ has both).

package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
