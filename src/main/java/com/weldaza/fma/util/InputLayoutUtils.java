/*
 * Helpers for the add-card screen: they set and clear errors on a TextInputLayout, and they give
 * one info dialog for each tag.
 */
package com.weldaza.fma.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.weldaza.beatzbarre.R;

public class InputLayoutUtils {
    /**
     * Shows the error under the field and the icon in the layout's error icon place; both go when
     * the layout's error is cleared. The layout draws the field's error state itself.
     */
    public static void setError(Context context, TextInputLayout layout, EditText editText, String error, Drawable icon) {
        // The icon is set before the error, so it is already in place when the error appears.
        layout.setErrorIconDrawable(icon);
        layout.setError(error);
    }

    public static void clearError(TextInputLayout layout, EditText editText) {
        // Passing null clears both the error text and its icon.
        layout.setError(null);
    }

    /**
     * @return the info dialog already added under the tag, or a new one
     */
    public static InfoDialog createInfoDialog(FragmentManager fragmentManager, String tag) {
        // After recreation the fragment manager restores a dialog that was showing, so it is
        // reused here rather than a second one being added under the same tag.
        Fragment added = fragmentManager.findFragmentByTag(tag);
        InfoDialog dialog = added instanceof InfoDialog ? (InfoDialog) added : new InfoDialog();
        // The tag is set again even on a restored dialog, because this plain field is not kept
        // when the fragment is recreated.
        dialog.dialogTag = tag;
        return dialog;
    }

    /**
     * Tells how the card that is added is used.
     */
    public static class InfoDialog extends DialogFragment {
        private String dialogTag;

        public void showDialog(FragmentManager fragmentManager) {
            // A dialog that is already added is not shown again, so repeated taps do not stack
            // copies of it.
            if (!isAdded()) {
                show(fragmentManager, dialogTag);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A new dialog is built each time the fragment needs one, including after recreation,
            // with only an OK button that closes it.
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.add_card_info_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
