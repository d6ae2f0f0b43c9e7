package com.garnero.consumer;

import android.content.DialogInterface;
import android.os.Bundle;

import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.library.lyRouter;

/**
 * Opened from the "pending order" notification. The base screen shows the pending-order alert
 * on resume; after it, home resumes the open order.
 */
public class NotificationActivity extends lyBaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Closing the pending-order alert goes home.
        dialogMain.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                goHome();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no alert showing on resume, home opens at once, so this screen never stays open on
        // its own.
        if (!dialogMain.isShowing()) {
            goHome();
        }
    }

    private void goHome() {
        new lyRouter(this).routeByStatus(1);
        // Finished so that going back does not return here.
        finish();
    }
}
