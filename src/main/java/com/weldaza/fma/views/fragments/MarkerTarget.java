/*
 * Turns an icon loaded by Glide into a marker on the fragment's map. onResourceReady draws the
 * drawable into a bitmap it owns, on the thread Glide calls it on. It then posts the marker add
 * and the camera move to the handler, as one step in that order. The fragment's map field is read
 * only when that posted task runs, so the map can be cleared between the load and the post without
 * anything failing.
 */
package com.weldaza.fma.views.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Receives the marker icon from Glide, then on the handler puts the marker on the fragment's map
 * and moves the camera. Nothing happens if the map is gone by then.
 */
public class MarkerTarget extends CustomTarget<Drawable> {
    private final ContactFragment fragment;
    private final LatLng position;
    private final String title;
    private final Handler handler;
    private final CameraUpdate cameraUpdate;

    public MarkerTarget(ContactFragment fragment, LatLng position, String title, Handler handler, CameraUpdate cameraUpdate) {
        this.fragment = fragment;
        this.position = position;
        this.title = title;
        this.handler = handler;
        this.cameraUpdate = cameraUpdate;
    }

    @Override
    public void onResourceReady(@NonNull Drawable icon, @Nullable Transition<? super Drawable> transition) {
        // Drawables with no intrinsic size report -1, and createBitmap throws on a size of zero or
        // less. Clamping to 1 means a sizeless drawable, such as a plain color, still gives a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        // The bounds must cover the bitmap. Otherwise draw paints at whatever bounds the drawable
        // had before, which may be empty.
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));

        handler.post(() -> {
            // The map is read here, inside the task, rather than before posting. That way the null
            // check reflects the fragment's state at the moment the marker is placed.
            GoogleMap map = fragment.map;
            if (map != null) {
                map.addMarker(new MarkerOptions().position(position).title(title).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                map.moveCamera(cameraUpdate);
            }
        });
    }

    /**
     * There is nothing to release, because the drawable is not held after onResourceReady drew it
     * into its own bitmap.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
