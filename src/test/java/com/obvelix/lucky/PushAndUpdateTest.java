/*
 * Runs its own PanelServer on a temporary copy of stubs/panel/data instead of using TestPanel.
 * This lets tests rewrite version.json and settings.json, read the users.json the panel writes,
 * and inspect panel.requests(). The tests cover device registration and token update, the version
 * check, the expired-package screen, the notification detail screens, and a push arriving while
 * the app is open. The started helper drains every intent the application recorded, so each later
 * call sees only intents started since the last one.
 */
package com.obvelix.lucky;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.obvelix.lucky.activities.ActivityFCMDetail;
import com.obvelix.lucky.activities.ActivityOneSignalDetail;
import com.obvelix.lucky.activities.MainActivity;
import com.obvelix.lucky.databases.DatabaseHandlerFavorite;
import com.obvelix.lucky.fcm.MyFirebaseMessagingService;
import com.obvelix.lucky.fragments.UpdateVersionFragment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import panel.PanelServer;

/** Device registration, update check, notification screens, push. */
@RunWith(RobolectricTestRunner.class)
public class PushAndUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The per-test data directory the panel reads and writes; write, version and user all act on
     * files in it.
     */
    private Path dir;
    private PanelServer panel;

    @Before
    public void setUp() throws Exception {
        // Stops any TestPanel server so that port 8765 is free for this test's own server.
        TestPanel.stop();
        dir = Files.createTempDirectory("panel-push");
        // Copies only the top-level files; subdirectories of the data folder are skipped here,
        // unlike in TestPanel.start.
        for (File f : new File("stubs/panel/data").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), dir.resolve(f.getName()));
        }
        panel = PanelServer.start(8765, dir.toFile());
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    private void write(String name, String text) throws Exception {
        // Overwrites the named file in the panel's data directory; the panel reads the new content
        // on its next request.
        Files.write(dir.resolve(name), text.getBytes("UTF-8"));
    }

    private void version(String list, String forced) throws Exception {
        write("version.json", "{\"version\":\"" + list + "\",\"forzar\":\"" + forced + "\",\"url\":\"http://localhost:8765/app.apk\"}");
    }

    /**
     * Reads a field of the first user in users.json. Any failure, such as a missing file, an empty
     * array or an absent field, returns null, so idleUntil keeps polling until the panel has
     * written the row.
     */
    private String user(String field) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(dir.resolve("users.json")), "UTF-8"))
                    .getAsJsonArray().get(0).getAsJsonObject().get(field).getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Drains all started intents and returns the last one that matches, or null if none does.
     * Non-matching intents are consumed too.
     */
    private Intent started(Predicate<Intent> match) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (match.test(i)) found = i;
        }
        return found;
    }

    private static Predicate<Intent> opens(Class<?> screen) {
        // Implicit intents have no component and never match.
        return i -> i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String description(Activity a) {
        return PrivacyPolicyTest.page(shadowOf((WebView) a.findViewById(R.id.channel_description)).getLastLoadData());
    }

    private static UpdateVersionFragment updateScreen(MainActivity main) {
        Fragment[] f = new Fragment[1];
        // The one-element array lets the lambda keep the fragment it found. The fragment's view
        // must also exist before the test reads its texts.
        TestPanel.idleUntil(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag("collapsing_toolbar"))
                instanceof UpdateVersionFragment && f[0].getView() != null);
        return (UpdateVersionFragment) f[0];
    }

    @Test
    public void newTokenRegistersDeviceAndChangedTokenUpdatesIt() {
        // Sets a fixed ANDROID_ID so the registered user_unique_id can be asserted.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onNewToken("tok-A");
        // Registration is expected once MainActivity starts after the new token, not inside
        // onNewToken.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestPanel.idleUntil(() -> "tok-A".equals(user("user_android_token")));
        assertEquals("dev-42", user("user_unique_id"));
        // The registered version string combines the app's version code and version name.
        assertEquals("37 (3.7)", user("user_app_version"));
        assertEquals(Build.MODEL, user("user_device_model"));
        assertEquals(Build.MANUFACTURER, user("user_device_manufacturer"));

        service.onNewToken("tok-B");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestPanel.idleUntil(() -> "tok-B".equals(user("user_android_token")));
        // Exactly two POSTs, in order: the first token registers the device, and the changed token
        // updates it.
        assertEquals(Arrays.asList("POST /token-register.php", "POST /token-update.php"),
                panel.requests().stream().filter(r -> r.startsWith("POST")).collect(Collectors.toList()));
    }

    @Test
    public void versionNotListedForcesUpdateScreenOrDownloadsApk() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // one storage root as on a device (Robolectric splits it)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AppLTVName.apk");
        byte[] served = Files.readAllBytes(dir.resolve("app.apk"));
        // Matches the installer intent by its APK MIME type.
        Predicate<Intent> install = i -> Intent.ACTION_VIEW.equals(i.getAction())
                && "application/vnd.android.package-archive".equals(i.getType());

        // forced: the screen's button downloads
        version("35, 36", "true");
        MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(updateScreen(forced).getArguments().getBoolean("soloUpdate"));
        assertEquals(forced.getString(R.string.txt_aviso_update_version), text(forced, R.id.txtDescargarActualizacion));
        assertEquals(forced.getString(R.string.txt_call_to_action_update_version), text(forced, R.id.txtCallToActionUpdate));
        forced.findViewById(R.id.txtDescargarActualizacion).performClick();
        TestPanel.idleUntil(forced::isFinishing);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // The installer receives a content: URI rather than a file path.
        assertEquals("content", started(install).getData().getScheme());

        // not forced: it downloads at once
        apk.delete();
        // 37 is again not listed, but forzar is false, so the download starts without any screen
        // being shown.
        version("36", "false");
        MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPanel.idleUntil(plain::isFinishing);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertNotNull(started(install));
    }

    @Test
    public void otherPackageNameShowsExpiredScreenLinkingNewApp() throws Exception {
        String settings = new String(Files.readAllBytes(dir.resolve("settings.json")), "UTF-8");
        // Changing the package name in the settings makes the app treat itself as expired. The
        // update screen opens without soloUpdate, and version.json is never requested.
        write("settings.json", settings.replace("\"com.obvelix.lucky\"", "\"com.obvelix.otra\""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(updateScreen(main).getArguments().getBoolean("soloUpdate"));
        assertFalse(panel.requests().contains("GET /version.json"));

        main.findViewById(R.id.txtDescargarActualizacion).performClick();
        // The button opens url_new_version_when_caduco in the browser and finishes MainActivity.
        Intent browser = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(main.getString(R.string.url_new_version_when_caduco), browser.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationDetailScreensShowChannelFailureRetryAndBack() throws Exception {
        Intent launch = new Intent(app, MainActivity.class).putExtra("id", "9");
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // MainActivity forwards an "id" extra to ActivityFCMDetail with the same id.
        Intent detail = started(opens(ActivityFCMDetail.class));
        assertEquals("9", detail.getStringExtra("id"));
        ActivityFCMDetail shown = Robolectric.buildActivity(ActivityFCMDetail.class, detail).setup().get();
        TestPanel.idleUntil(() -> "Noticias 24 Horas".equals(text(shown, R.id.channel_name)));
        assertTrue(description(shown).contains("Noticias en directo todo el día."));

        Intent unknown = new Intent(app, ActivityFCMDetail.class).putExtra("id", "99");
        ActivityFCMDetail failed = Robolectric.buildActivity(ActivityFCMDetail.class, unknown).setup().get();
        View failedView = failed.findViewById(R.id.lyt_failed_home);
        TestPanel.idleUntil(() -> failedView.getVisibility() == View.VISIBLE);
        failed.findViewById(R.id.failed_retry).performClick();
        // The layout is already visible, so this wait can pass at once. The request count below is
        // what proves the retry asked the panel again.
        TestPanel.idleUntil(() -> failedView.getVisibility() == View.VISIBLE);
        assertEquals(2, panel.requests().stream().filter("GET /api/get_post_detail?id=99"::equals).count());

        // back from the OneSignal screen goes to MainActivity
        Intent intent = new Intent(app, ActivityOneSignalDetail.class).putExtra("id", "3");
        ActivityOneSignalDetail other = Robolectric.buildActivity(ActivityOneSignalDetail.class, intent).setup().get();
        TestPanel.idleUntil(() -> "Fútbol Total".equals(text(other, R.id.channel_name)));
        assertTrue(description(other).contains("Todas las ligas."));
        other.onBackPressed();
        assertNotNull(started(opens(MainActivity.class)));
        assertTrue(other.isFinishing());

        // before the detail arrives (the panel holds the request): favourite, share, cast and
        // a collapsed bar find no channel and do nothing
        panel.stop();
        SessionManager sessions = CastContext.getSharedInstance(app).getSessionManager();
        try (ServerSocket silent = new ServerSocket(8765)) {
            for (Class<? extends Activity> type : Arrays.asList(ActivityFCMDetail.class, ActivityOneSignalDetail.class)) {
                // Both detail classes get the same steps with id 3.
                Activity screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("id", "3")).setup().get();
                screen.findViewById(R.id.img_fav).performClick();
                shadowOf(screen).clickMenuItem(R.id.share);
                sessions.startSession(new Intent());
                sessions.endCurrentSession(true);
                ((AppBarLayout) screen.findViewById(R.id.appbar)).setExpanded(false, false);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // After the steps and 100 ms of idling, no favourite row exists for id 3 and the
                // content layout is still visible.
                assertTrue(new DatabaseHandlerFavorite(app).getFavRow("3").isEmpty());
                assertEquals(View.VISIBLE, screen.findViewById(R.id.lyt_content).getVisibility());
            }
        }
    }

    @Test
    public void pushWhileAppIsOpenShowsMessageAndNotification() {
        // also after the screen is recreated, as on a rotation
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        // The title, message and id mirror the keys the service reads from the data payload.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Partido en directo");
        data.put("message", "Empieza la final");
        data.put("id", "3");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        // Waits until the alert dialog shows the pushed message, which also makes sure the dialog
        // exists.
        TestPanel.idleUntil(() -> "Empieza la final".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Partido en directo", shadowOf(dialog).getTitle().toString());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification's PendingIntent must open MainActivity with the pushed id.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertTrue(opens(MainActivity.class).test(tap) && "3".equals(tap.getStringExtra("id")));

        // Clears earlier intents, such as those from the notification, so the lookup below sees
        // only what the button started.
        started(i -> true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPanel.idleUntil(() -> !dialog.isShowing());
        assertEquals("3", started(opens(ActivityFCMDetail.class)).getStringExtra("id"));
    }
}
