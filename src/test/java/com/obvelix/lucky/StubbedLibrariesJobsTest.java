/*
 * Hosts each check in a bare AppCompatActivity using AppTheme. The first test checks that
 * BannerAds hides an AdView when no ad loads. The second checks that ExoPlayerWrapper, given a URL
 * nothing answers, shows the msg_failed dialog, and that its positive button prepares again and
 * brings the dialog back.
 */
package com.obvelix.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.obvelix.lucky.ads.BannerAds;
import com.obvelix.lucky.player.ExoPlayerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's jobs on the stand-in libraries: a banner with no ad to show, and a stream that cannot
 * be opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StubbedLibrariesJobsTest {

    private static AppCompatActivity startActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, because AppCompat widgets need an
        // AppCompat theme at creation.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    @Test
    public void bannerWithoutAdIsHidden() {
        AppCompatActivity activity = startActivity();
        AdView adView = new AdView(activity);
        activity.setContentView(adView);

        BannerAds.showBannerAd(adView, activity);
        // Idling lets the ad load result reach BannerAds before the visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void unreachableStreamOffersRetryThatPreparesAgain() {
        AppCompatActivity activity = startActivity();
        PlayerView playerView = new PlayerView(activity);
        activity.setContentView(playerView);

        // The wrapper is not kept in a variable; its player is later read back from playerView.
        // Nothing listens at localhost port 1, so preparing the player fails.
        new ExoPlayerWrapper(activity, playerView, "http://localhost:1/x.m3u8", null, () -> { });
        TestPanel.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.msg_failed), message.getText().toString());

        // The retry prepares the player again, which fails again and asks again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a new dialog replaces the first one. The first is then dismissed, the second
        // is showing, and the player has fallen back to IDLE after the second failure.
        TestPanel.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Player.STATE_IDLE, ((SimpleExoPlayer) playerView.getPlayer()).getPlaybackState());
    }
}
