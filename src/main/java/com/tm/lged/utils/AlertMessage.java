/*
 * Static helpers that build and show alert dialogs from a context: a plain notice, a Yes/No
 * confirmation, and a notice that can only be closed by finishing an activity. Each call creates a
 * new dialog and shows it at once, and nothing is kept between calls. The two finishing variants
 * take the activity separately from the context the dialog is built with.
 */
package com.tm.lged.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertMessage {

    /**
     * A null listener on the OK button still closes the dialog, because AlertDialog dismisses
     * itself after any of its buttons is clicked.
     */
    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    // Asks for confirmation; "Yes" finishes the activity.
    public static void showExitMessage(Context context, final Activity activity, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before finish() closes the dialog while its activity still
                        // owns the window; "No" or a back press only closes the dialog and leaves
                        // the activity running.
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    // Shows the message; "OK" finishes the activity.
    public static void showMessageWithFinish(Context context, final Activity activity, String title, String message) {
        // Not cancelable, so back presses and outside taps do nothing: OK is the only way out, and
        // it always finishes the activity.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }
}
