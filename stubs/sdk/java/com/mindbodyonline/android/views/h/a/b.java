// Stand-in for the SDK's generic confirm dialog fragment: a message, a positive button and an
// optional cancel button. A button's listener does its own dismissing; a button without one just
// dismisses. The texts live in the arguments, so a recreated dialog keeps them.

package com.mindbodyonline.android.views.h.a;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class b<T> extends DialogFragment {
    public interface a {
        void a(DialogFragment fragment, View view);
    }

    private a positiveListener;
    private a negativeListener;

    public b() {
        setArguments(new Bundle());
    }

    public void e(String message) {
        requireArguments().putString("message", message);
    }

    public void e(@StringRes int positiveText) {
        requireArguments().putInt("positive", positiveText);
    }

    /** Shows a cancel button beside the positive one. */
    public void b(boolean showNegative) {
        requireArguments().putBoolean("negative", showNegative);
    }

    /** The dialog's tag; callers give it to show() as well, so nothing is kept. */
    public void d(String tag) {
    }

    /** Sets the positive button's listener. */
    public void b(a listener) {
        positiveListener = listener;
    }

    /** Sets the cancel button's listener. */
    public void a(a listener) {
        negativeListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getInt("positive", android.R.string.ok), null);
        if (args.getBoolean("negative")) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(shown -> {
            bind(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener);
            bind(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener);
        });
        return dialog;
    }

    private void bind(View button, a listener) {
        if (button != null) {
            button.setOnClickListener(view -> {
                if (listener != null) {
                    listener.a(this, view);
                } else {
                    dismissAllowingStateLoss();
                }
            });
        }
    }
}
