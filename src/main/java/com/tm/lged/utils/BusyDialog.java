/*
 * Builds a small modal progress dialog in code: a spinning ProgressBar on a white panel, with an
 * optional line of text beside it. The constructor builds the whole dialog, and show() and
 * dismis() only toggle that one instance, so one BusyDialog can be shown and hidden repeatedly.
 */
package com.tm.lged.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BusyDialog {
    private final Dialog dialog;

    public BusyDialog(Context context, boolean cancelable, String message) {
        // 20 dp in pixels, truncated: at density 2.0 this is 40 px, used for the panel's border
        // and for the gap before the text.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));

        // A null or empty message leaves just the spinner.
        if (message != null && !message.equals("")) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.BLACK);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }

        dialog = new Dialog(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A transparent window background leaves only the white panel visible, without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        // Touches outside never close it; the back key closes it only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }

    // Dialog.dismiss() may be called from any thread and does nothing when not showing.
    public void dismis() {
        dialog.dismiss();
    }
}
