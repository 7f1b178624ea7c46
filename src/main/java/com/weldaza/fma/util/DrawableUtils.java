/*
 * Produces tinted drawables from resource ids without changing other places that use the same
 * drawable.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {
    /**
     * @return a copy of the drawable tinted with the colour, leaving other users of it untouched
     */
    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableId, @ColorRes int colorId) {
        // mutate() gives this drawable its own state. Without it, the tint would also change every
        // other drawable loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId).mutate());
        // The colour id is turned into the colour itself before it is applied.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId));
        return drawable;
    }
}
