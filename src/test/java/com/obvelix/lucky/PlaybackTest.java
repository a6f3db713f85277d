/*
 * Drives the channel detail screen under Robolectric and checks each route a tap on the channel
 * image can take: the browser, the YouTube player, the player chooser with the DF player or its
 * download prompt, rewritten .php and signed token URLs, a Cast session, the RTMP player, and the
 * notification detail's inline player. Before each test, setUp starts a fresh panel on port 8765,
 * and tearDown stops it. Expected values are read from the same stubs/panel/data files the panel
 * serves, so the assertions follow the data. Helpers build and tap the screen, wait for dialogs
 * through TestPanel.idleUntil, and read the intents Robolectric recorded as started.
 */
package com.obvelix.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.CastContext;
import com.google.gson.Gson;
import com.obvelix.lucky.activities.ActivityDetailChannel;
import com.obvelix.lucky.activities.ActivityFCMDetail;
import com.obvelix.lucky.activities.ActivityRtmpPlayer;
import com.obvelix.lucky.activities.ActivityStreamPlayer;
import com.obvelix.lucky.activities.ActivityYoutubePlayer;
import com.obvelix.lucky.activities.MyApplication;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.models.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/** Each way ReproducerChannelHelper plays a channel, from a tap on the detail screen's image. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Shared by every helper for building intents, reading resource strings and reaching the
     * shadow package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        // The panel must be up before any screen is built, because the detail screens and the
        // token signing call it over HTTP.
        TestPanel.start();
        // MainActivity takes the token key from the panel's settings; so does this test.
        try (Reader r = new FileReader("stubs/panel/data/settings.json")) {
            // The key is read from the source file rather than the panel's temporary copy; both
            // hold the same content here, because start copies it unchanged.
            MyApplication.getInstance().label = new Gson().fromJson(r, Setting.class).getServer_generate_token_key();
        }
    }

    @After
    public void tearDown() {
        // Frees port 8765 so the next test's start can bind it; stop does nothing when no server
        // is running.
        TestPanel.stop();
    }

    /**
     * Parses the whole channels.json on every call and returns the first entry whose channel_id
     * equals id. An unknown id fails the test instead of returning null.
     */
    private static Channel channel(String id) throws IOException {
        try (Reader r = new FileReader("stubs/panel/data/channels.json")) {
            for (Channel c : new Gson().fromJson(r, Channel[].class)) if (c.channel_id.equals(id)) return c;
        }
        throw new AssertionError("no channel " + id);
    }

    /**
     * setup() runs create, start and resume, so the layout exists before the click. The click on
     * channel_image is what starts playback. The activity is returned so callers can read what it
     * started or tap it again.
     */
    private ActivityDetailChannel tap(String id) throws IOException {
        Intent intent = new Intent(app, ActivityDetailChannel.class).putExtra("key.EXTRA_OBJC", channel(id));
        ActivityDetailChannel activity = Robolectric.buildActivity(ActivityDetailChannel.class, intent).setup().get();
        activity.findViewById(R.id.channel_image).performClick();
        return activity;
    }

    private static Dialog shownDialog() {
        // Both conditions are needed: the latest dialog may exist but already be dismissed. If no
        // dialog shows within 10 s, idleUntil fails the test.
        TestPanel.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Works only for an AlertDialog that has a message view; otherwise the lookup is null.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idles the main looper so work the button posts, such as dismissing the dialog or
        // starting an activity, has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the DF player in the chooser and returns what was started. */
    private static Intent chooseDf(Activity activity) {
        // getNextStartedActivity returns null when the click started nothing. The plain-URL test
        // relies on this for the case where the DF player is not installed.
        shownDialog().findViewById(R.id.lyDFPlayer).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers the DF player's package name with the shadow package manager, so the app's
     * installed-package check finds it. applicationInfo.packageName is set as well as the outer
     * packageName.
     */
    private void installDfPlayer() {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getString(R.string.package_name_dragons_feel);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Makes a real HTTP request to the panel. getResponseCode returns 403 as a number rather than
     * throwing, and disconnect runs whether or not it succeeds.
     */
    private static int status(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void externalUrlOpensTheBrowserAndYoutubeItsPlayer() throws IOException {
        // Channel 5 is expected to open its channel_url in the browser through a plain ACTION_VIEW
        // intent.
        Intent browser = shadowOf(tap("5")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(channel("5").channel_url, browser.getDataString());

        // Channel 6 is expected to start ActivityYoutubePlayer, passing its video_id in the "id"
        // extra.
        Intent youtube = shadowOf(tap("6")).getNextStartedActivity();
        assertEquals(ActivityYoutubePlayer.class.getName(), youtube.getComponent().getClassName());
        assertEquals(channel("6").video_id, youtube.getStringExtra("id"));
        Activity player = Robolectric.buildActivity(ActivityYoutubePlayer.class, youtube).setup().get();
        // Assumes the player's WebView is the first child of the content frame; the test then
        // checks it loaded the embed URL built from video_id.
        WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/" + channel("6").video_id, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void plainUrlOffersThePlayersAndTheDownload() throws IOException {
        Channel channel = channel("9");
        ActivityDetailChannel activity = tap("9");
        // With the DF player not yet installed, choosing it starts nothing and shows a download
        // prompt instead.
        assertNull(chooseDf(activity));
        Dialog download = shownDialog();
        assertEquals(app.getString(R.string.download_msg), message(download));
        press(download, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the download page held in
        // redirect_url_download_dragons_feel_player.
        assertEquals(app.getString(R.string.redirect_url_download_dragons_feel_player), shadowOf(activity).getNextStartedActivity().getDataString());

        installDfPlayer();
        // Taps again on the same activity; this time the chooser starts the installed package.
        activity.findViewById(R.id.channel_image).performClick();
        Intent df = chooseDf(activity);
        // The explicit component pairs the package string with the player activity string. The URL
        // is sent both as the intent data and as the "url" extra. The image URL is built as
        // url_panel + "/upload/" + channel_image.
        assertEquals(new ComponentName(app.getString(R.string.package_name_dragons_feel), app.getString(R.string.activity_player_dragons_feel_player)), df.getComponent());
        assertEquals(channel.channel_url, df.getDataString());
        assertEquals(channel.channel_url, df.getStringExtra("url"));
        assertEquals(channel.channel_name, df.getStringExtra("content_name"));
        assertEquals(app.getString(R.string.url_panel) + "/upload/" + channel.channel_image, df.getStringExtra("url_imagen_channel"));
    }

    @Test
    public void phpAndTokenChannelsPlayTheResolvedUrl() throws IOException {
        installDfPlayer();
        // Channel 8 is played with ".php" replaced by ".m3u8". String.replace rewrites every
        // occurrence, not only the last one.
        assertEquals(channel("8").channel_url.replace(".php", ".m3u8"), chooseDf(tap("8")).getDataString());

        String url = channel("7").channel_url;
        String signed = chooseDf(tap("7")).getDataString();
        // Pattern.quote makes the dots and slashes of the URL match literally. The signed URL must
        // then end in ?md5= followed by 22 word or hyphen characters and &expires= followed by
        // digits. Passing signed as the message shows the actual value on failure.
        assertTrue(signed, Pattern.matches(Pattern.quote(url) + "\\?md5=[\\w-]{22}&expires=\\d+", signed));
        // The panel accepts the signed URL and refuses the bare one, so the signature is checked
        // by the server and not just by shape.
        assertEquals(200, status(signed));
        assertEquals(403, status(url));

        // with the service down there is nothing to sign: a message, no player
        TestPanel.stop();
        ActivityDetailChannel refused = tap("7");
        // Waits for the msg_failed toast; only after that does the test check that nothing was
        // started.
        TestPanel.idleUntil(() -> app.getString(R.string.msg_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void castSessionTakesThePlayback() throws IOException {
        // Ending and starting sessions goes through the shared CastContext, the same one the app
        // sees.
        SessionManager sessions = CastContext.getSharedInstance(app).getSessionManager();
        sessions.startSession(new Intent());
        Channel channel = channel("9");
        ActivityDetailChannel activity = tap("9");
        // While a session is active, the tap loads the media on the remote client instead of
        // opening the chooser. The content id is the channel URL and the title is the channel
        // name.
        MediaInfo media = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        assertEquals(channel.channel_url, media.getContentId());
        assertEquals(channel.channel_name, media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // Holds because Robolectric clears recorded dialogs between tests and nothing in this test
        // showed one.
        assertNull(ShadowDialog.getLatestDialog());

        sessions.endCurrentSession(true);
        activity.findViewById(R.id.channel_image).performClick();
        // With the session ended, the same tap falls back to the chooser, identified here by its
        // lyToskiPlayer row.
        assertTrue(shownDialog().findViewById(R.id.lyToskiPlayer) != null);
    }

    @Test
    public void rtmpPlayerPlaysTheStreamAndReleasesItWhenClosed() {
        // The setUp panel is running on port 8765 during this test as well.
        Intent intent = new Intent(app, ActivityRtmpPlayer.class).putExtra("url", "rtmp://localhost:8765/live");
        ActivityController<ActivityRtmpPlayer> controller = Robolectric.buildActivity(ActivityRtmpPlayer.class, intent).setup();
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) controller.get().findViewById(R.id.simple_player)).getPlayer();
        // Playback must reach READY with playWhenReady set; then pause, stop and destroy must
        // bring the player back to IDLE, which shows the activity releases it on close.
        TestPanel.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY);
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    /** The notification detail's inline player, once the detail has arrived. */
    private SimpleExoPlayer inlinePlayer(ActivityFCMDetail detail) {
        PlayerView view = detail.findViewById(R.id.exoPlayerView);
        TestPanel.idleUntil(() -> view.getVisibility() == View.VISIBLE);
        assertTrue(view.getPlayer() != null);
        return (SimpleExoPlayer) view.getPlayer();
    }

    /**
     * Passes only the id; the screen fetches the channel detail from the panel itself.
     */
    private ActivityFCMDetail detail(String id) {
        Intent intent = new Intent(app, ActivityFCMDetail.class).putExtra("id", id);
        return Robolectric.buildActivity(ActivityFCMDetail.class, intent).setup().get();
    }

    @Test
    public void inlinePlayerPlaysAsTheDetailArrivesAndFailureOffersRetry() throws IOException {
        // Channel 9 has a plain URL, so the inline player reaches READY and plays.
        SimpleExoPlayer playing = inlinePlayer(detail("9"));
        TestPanel.idleUntil(() -> playing.getPlaybackState() == Player.STATE_READY);
        assertTrue(playing.getPlayWhenReady());

        // The unsigned URL of a TOKEN channel is refused, so the inline player fails.
        ActivityFCMDetail detail = detail("7");
        SimpleExoPlayer failing = inlinePlayer(detail);
        Dialog error = shownDialog();
        assertEquals(app.getString(R.string.msg_failed), message(error));
        // In the detail screen, the negative button dismisses the error but keeps the screen open.
        press(error, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(detail.isFinishing());

        // The fullscreen button must pause the inline player and open ActivityStreamPlayer with
        // the same unsigned URL, which fails there too.
        detail.findViewById(R.id.exo_fullscreen).performClick();
        assertFalse(failing.getPlayWhenReady());
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityStreamPlayer.class.getName(), full.getComponent().getClassName());
        assertEquals(channel("7").channel_url, full.getStringExtra("url"));
        Activity player = Robolectric.buildActivity(ActivityStreamPlayer.class, full).setup().get();
        // In ActivityStreamPlayer, unlike the detail screen, the negative button of the failure
        // dialog finishes the activity.
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(player.isFinishing());
    }
}
