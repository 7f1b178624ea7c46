/*
 * Tied to one Context, which must be able to show windows, such as an activity. It keeps one
 * progress dialog for reuse, and builds a new alert or date picker on each call. showProgress and
 * hideProgress are only other names for showProgressDialog and dismissProgressDialog.
 */
package com.weldaza.fma.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import com.weldaza.beatzbarre.R;
import com.weldaza.fma.messages.AlertMessage;

import java.util.Calendar;

/**
 * Shows the progress, alert and picker dialogs of one screen.
 */
public class DialogHelper {
    private final Context context;
    /**
     * Created lazily on the first show. It is kept after it is dismissed, so later shows reuse the
     * same dialog.
     */
    private ProgressDialog progressDialog;

    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Has the same effect as showProgressDialog().
     */
    public void showProgress() {
        showProgressDialog();
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    public void showProgressDialog() {
        // The message and the non-cancelable flag are set only once, when the dialog is first
        // created.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.progress_dialog_loading_message));
            // The user cannot dismiss it, so every showProgressDialog must later be matched by
            // dismissProgressDialog.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            // Calling this before any show does nothing, because the dialog is still null.
            progressDialog.dismiss();
        }
    }

    public void showNetworkError() {
        showAlert(new AlertMessage(context.getString(R.string.network_error_message)));
    }

    public void showAlert(AlertMessage message) {
        showAlert(message, null);
    }

    /**
     * A null listener means the OK button simply closes the alert.
     */
    public void showAlert(AlertMessage message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setMessage(message.getMessage())
                .setPositiveButton(android.R.string.ok, onClickListener)
                .show();
    }

    public DatePickerDialog showDatePickerDialog(@StringRes int titleId, DatePickerDialog.OnDateSetListener listener) {
        Calendar today = Calendar.getInstance();
        // Starts on today's date. Calendar.MONTH counts from 0, which is also what
        // DatePickerDialog expects, so the value is passed through unchanged.
        DatePickerDialog dialog = new DatePickerDialog(context, listener, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(titleId);
        dialog.show();
        return dialog;
    }
}
