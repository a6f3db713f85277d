/*
 * Local broadcast receiver owned by one activity. "registrationComplete" is only logged.
 * "pushNotification" opens an AlertDialog on the activity with the push's title and message. When
 * the id names a channel, the dialog offers to open ActivityFCMDetail with that id.
 */
package com.obvelix.lucky.fcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.ActivityFCMDetail;

/**
 * Registered by the open screen for "registrationComplete" and "pushNotification": a push is shown
 * there as a dialog that, when it names a channel, offers to open it.
 */
public class PushNotificationsBroadcastReceiver extends BroadcastReceiver {

    private final Activity activity;

    public PushNotificationsBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("registrationComplete".equals(intent.getAction())) {
            Log.d("FCM", "Registration complete");
        } else if ("pushNotification".equals(intent.getAction())) {
            // No dialog is shown on an activity that is finishing, since its window may already be
            // going away.
            if (activity.isFinishing()) return;
            final String id = intent.getStringExtra("id");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(intent.getStringExtra("title"))
                    .setMessage(intent.getStringExtra("message"));
            // A null id or "0" means the push names no channel, so only a close button is offered.
            if (id != null && !id.equals("0")) {
                builder.setPositiveButton(activity.getString(R.string.push_open_channel), (dialog, which) -> {
                    Intent detail = new Intent(activity, ActivityFCMDetail.class);
                    detail.putExtra("id", id);
                    activity.startActivity(detail);
                });
                // A null listener means the button just dismisses the dialog.
                builder.setNegativeButton(activity.getString(R.string.push_close), null);
            } else {
                builder.setPositiveButton(activity.getString(R.string.push_close), null);
            }
            builder.show();
        }
    }
}
