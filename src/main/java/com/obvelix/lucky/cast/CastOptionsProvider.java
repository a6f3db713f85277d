/*
 * Gives the Cast framework its options: the static Casty.customCastOptions when it is set, and
 * otherwise options built here with Casty.receiverId as the receiver app. The built options route
 * both the media notification and the expanded controller to ExpandedControlsActivity. They also
 * put rewind, play/pause, forward and stop-casting buttons on the notification.
 */
package com.obvelix.lucky.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {



    private List<String> createButtonActions() {
        return Arrays.asList(MediaIntentReceiver.ACTION_REWIND,
                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_FORWARD,
                MediaIntentReceiver.ACTION_STOP_CASTING);
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        CastOptions customCastOptions=Casty.customCastOptions;
        // Built options are not stored back into Casty, so a new set is built on every call while
        // the custom one is null.
        if (customCastOptions==null){
            List<String> buttonActions = createButtonActions();
            // Compact view indices point into the action list: 1 is toggle playback and 3 is stop
            // casting, so the collapsed notification shows those two buttons.
            NotificationOptions notificationOptions = new NotificationOptions.Builder()
                    .setActions(buttonActions, new int[]{1, 3})
                    .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                    .build();

            CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                    .setNotificationOptions(notificationOptions)
                    .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                    .build();

            customCastOptions = new CastOptions.Builder()
                    .setReceiverApplicationId(Casty.receiverId)
                    .setCastMediaOptions(mediaOptions)
                    .build();
        }
        return customCastOptions;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

}
