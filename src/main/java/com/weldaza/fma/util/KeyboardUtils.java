/*
 * Shows or hides the soft keyboard through the InputMethodManager. A null view, or no manager,
 * makes the call do nothing.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for a view; a null view (nothing focused) is ignored.
 */
public class KeyboardUtils {
    public static void showKeyboard(Context context, View view) {
        InputMethodManager manager = getManager(context);
        if (view != null && manager != null) {
            // SHOW_IMPLICIT asks for the keyboard only as an implicit request, not as a forced
            // one.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = getManager(context);
        if (view != null && manager != null) {
            // Hiding works through the view's window token, so the view must be attached to a
            // window.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager getManager(Context context) {
        // getSystemService can return null, which the callers check.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
