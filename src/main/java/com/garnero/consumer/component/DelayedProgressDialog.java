/*
 * Shows a non-cancelable progress dialog only after a delay: the static show() builds the dialog
 * and schedules its display on a shared Handler, and cancel() removes that pending display before
 * closing. An operation that ends and calls cancel() before the delay passes never puts the dialog
 * on screen.
 */
package com.garnero.consumer.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class DelayedProgressDialog extends ProgressDialog {
    /**
     * One Handler for all instances, bound to the Looper of the thread that first loads this
     * class.
     */
    private static Handler dialogHandler = new Handler();
    private Runnable runner;

    public DelayedProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog show(Context context, CharSequence title,
                                      CharSequence message, long delayToShowInMillis) {
        final DelayedProgressDialog pd = new DelayedProgressDialog(context);
        pd.setTitle(title);
        pd.setMessage(message);
        pd.setCancelable(false);
        pd.runner = new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by show() at the delayed moment are swallowed.
                try {
                    pd.show();
                } catch (Exception ignore) {
                }
            }
        };
        dialogHandler.postDelayed(pd.runner, delayToShowInMillis);
        return pd;
    }

    @Override
    public void cancel() {
        dialogHandler.removeCallbacks(runner);
        super.cancel();
    }
}
