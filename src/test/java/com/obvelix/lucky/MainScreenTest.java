/*
 * Exercises the main screen under Robolectric against a local panel server. It covers channel-grid
 * paging with a failed page and retry, the parental-control drawer entry with its password dialog,
 * and every drawer entry and the double back press. Helpers read rows, the adapter and started
 * intents from the single MainActivity that launch() builds. Drawer entries go through the
 * NavigationView menu, then the main looper is idled so the selection's work runs before
 * assertions.
 */
package com.obvelix.lucky;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.*;
import com.obvelix.lucky.activities.*;
import com.obvelix.lucky.adapters.AdapterChannel;
import com.obvelix.lucky.fragments.*;
import com.obvelix.lucky.tab.*;

import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The server whose request log the assertions read. After a restart it is the new server, with
     * a fresh log.
     */
    private PanelServer panel;
    private PanelServer own;
    private MainActivity activity;

    @After
    public void stopPanel() {
        TestPanel.stop();
        if (own != null) own.stop();
    }

    private String s(int id) {
        return activity.getString(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Explicit intents give their target class. Intents with no component, such as URL links, give
     * their data string, so one helper checks both.
     */
    private String next() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.recyclerViewHome);
    }

    /**
     * Keeps display order of the laid-out rows. Rows without a channel name view are skipped.
     */
    private List<String> names() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            TextView t = grid().getChildAt(i).findViewById(R.id.channel_name);
            if (t != null) l.add(t.getText().toString());
        }
        return l;
    }

    /**
     * getItemChannelCount counts channels only, while getItemCount counts every row.
     */
    private AdapterChannel adapter() {
        return (AdapterChannel) grid().getAdapter();
    }

    private List<String> postRequests() {
        List<String> posts = new ArrayList<>();
        for (String r : panel.requests()) if (r.startsWith("GET /api/get_posts")) posts.add(r);
        return posts;
    }

    /**
     * Bringing the last row into view is what triggers the next page request.
     */
    private void scrollToEnd() {
        grid().scrollToPosition(adapter().getItemCount() - 1);
    }

    /**
     * Goes through the menu's identifier action, then idles the main looper so the selection's
     * effects are applied. Returns the item so its title and icon can be read afterwards.
     */
    private MenuItem drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return nav.getMenu().findItem(id);
    }

    @Test
    public void pagesLoadAtTheEndAndAFailedPageIsRetried() throws Exception {
        // 9 + 250 channels: 258 with parental=1, pages 1 to 3
        Path dir = Files.createTempDirectory("panel");
        // Data is copied to a temp folder so channels.json can be enlarged without touching the
        // shared files.
        for (File f : new File("stubs/panel/data").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), dir.resolve(f.getName()));
        }
        JsonArray channels = new JsonParser().parse(new String(Files.readAllBytes(dir.resolve("channels.json")), UTF_8)).getAsJsonArray();
        // Adds 250 copies of the first channel with ids 100 to 349 and names "Extra 0" to "Extra
        // 249".
        for (int i = 0; i < 250; i++) {
            JsonObject c = channels.get(0).getAsJsonObject().deepCopy();
            c.addProperty("channel_id", String.valueOf(100 + i));
            c.addProperty("channel_name", "Extra " + i);
            channels.add(c);
        }
        Files.write(dir.resolve("channels.json"), channels.toString().getBytes(UTF_8));
        // The shared panel is stopped so this test's own server can take port 8765.
        TestPanel.stop();
        panel = own = PanelServer.start(8765, dir.toFile());

        launch();
        TestPanel.idleUntil(() -> names().contains("Noticias 24 Horas"));
        // The first page holds 100 channels, without the adult one.
        assertEquals(100, adapter().getItemChannelCount());
        assertFalse(names().contains("Noche Picante"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Canales", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon()); // the drawer toggle
        grid().getChildAt(0).performClick();
        assertEquals(ActivityDetailChannel.class.getName(), next());

        scrollToEnd();
        TestPanel.idleUntil(() -> adapter().getItemChannelCount() == 200);
        // Index 1 is the second get_posts request, the page-2 request after the initial page.
        assertEquals("GET /api/get_posts?page=2&count=100&parental=1", postRequests().get(1));

        // page 3 fails while the panel is down; retry asks for it again
        panel.stop();
        scrollToEnd();
        TestPanel.idleUntil(() -> activity.findViewById(R.id.lyt_failed_home).getVisibility() == View.VISIBLE);
        assertEquals(s(R.string.failed_text), text(R.id.failed_message));
        // The restarted server starts with an empty log, which is why only one get_posts request
        // is counted later.
        panel = own = PanelServer.start(8765, dir.toFile());
        activity.findViewById(R.id.failed_retry).performClick();
        // 258 = 200 from pages 1 and 2 plus 58 on page 3.
        TestPanel.idleUntil(() -> adapter().getItemChannelCount() == 258);
        assertEquals(258, adapter().getItemCount()); // no ads, no loading footer left

        // count_total reached: nothing more is asked
        scrollToEnd();
        // Looper time and real time both pass, so a late page-4 request would have reached the
        // server before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, postRequests().size());
        assertEquals("GET /api/get_posts?page=3&count=100&parental=1", postRequests().get(0));
    }

    @Test
    public void parentalControl() throws Exception {
        panel = TestPanel.start();
        launch();
        TestPanel.idleUntil(() -> names().contains("Noticias 24 Horas"));
        assertFalse(names().contains("Noche Picante"));

        // on at first with no password: a press turns it off, the adult channel shows
        MenuItem item = drawer(R.id.drawer_control_parental);
        assertEquals(s(R.string.control_parental_texto_desactivacion), toast());
        assertEquals(s(R.string.control_parental_titulo_desactivado), "" + item.getTitle());
        assertEquals(R.drawable.ic_baseline_lock_open, shadowOf(item.getIcon()).getCreatedFromResId());
        TestPanel.idleUntil(() -> names().contains("Noche Picante"));
        // Turning it off reloads page 1 with parental=0.
        assertTrue(panel.requests().contains("GET /api/get_posts?page=1&count=100&parental=0"));

        // an empty password is refused
        drawer(R.id.drawer_control_parental);
        // The dialog refuses an empty password, and the state stays off.
        password("");
        assertEquals(s(R.string.control_parental_validacion_campo_vacio), toast());
        assertEquals(s(R.string.control_parental_titulo_desactivado), "" + item.getTitle());

        // a password turns it on, the grid reloads with parental=1
        drawer(R.id.drawer_control_parental);
        // The first password given both sets it and turns control on.
        password("1234");
        assertEquals(s(R.string.control_parental_titulo_activado), "" + item.getTitle());
        assertEquals(R.drawable.ic_baseline_lock, shadowOf(item.getIcon()).getCreatedFromResId());
        TestPanel.idleUntil(() -> names().contains("Noticias 24 Horas") && !names().contains("Noche Picante"));
        List<String> posts = postRequests();
        // The newest get_posts request is the reload with parental=1.
        assertEquals("GET /api/get_posts?page=1&count=100&parental=1", posts.get(posts.size() - 1));

        // off again and on again only with that password
        drawer(R.id.drawer_control_parental);
        // A wrong password leaves control on. The right one turns it off.
        password("0000");
        assertEquals(s(R.string.control_parental_validacion_cred_incorrectas), toast());
        assertEquals(s(R.string.control_parental_titulo_activado), "" + item.getTitle());
        drawer(R.id.drawer_control_parental);
        password("1234");
        assertEquals(s(R.string.control_parental_titulo_desactivado), "" + item.getTitle());
        drawer(R.id.drawer_control_parental);
        // Turning it on again also needs the stored password: 0000 is refused and control stays
        // off.
        password("0000");
        assertEquals(s(R.string.control_parental_validacion_cred_incorrectas), toast());
        assertEquals(s(R.string.control_parental_titulo_desactivado), "" + item.getTitle());
    }

    /**
     * The latest dialog's custom view is the password EditText. After the positive button, the
     * looper is idled so the toast and title update before asserting.
     */
    private void password(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the failure layout, presses retry, then leaves through the drawer at once, before
     * a delayed retry would run.
     */
    private void retryAndLeave(int id) {
        TestPanel.idleUntil(() -> activity.findViewById(R.id.lyt_failed_home).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.failed_retry).performClick();
        drawer(id);
    }

    /**
     * Every drawer screen is added under the "collapsing_toolbar" tag.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentByTag("collapsing_toolbar");
    }

    /**
     * Tab screens host their list as the first child fragment.
     */
    private Fragment child() {
        return screen().getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void drawerEntriesAndBackPress() throws Exception {
        // no panel: each list fails, and a retry left within its 250 ms delay is dropped
        launch();
        // With no panel, the app opens on the recent tab with its channel list.
        assertTrue(screen() instanceof FragmentTabRecent && child() instanceof ChannelFragment);

        retryAndLeave(R.id.drawer_category);
        assertTrue(screen() instanceof FragmentTabCategory && child() instanceof CategoryFragment);
        retryAndLeave(R.id.drawer_favorite);
        assertTrue(screen() instanceof FavoriteFragment);
        // No retry here: the screen is left without waiting for a failure.
        drawer(R.id.drawer_more_content);
        assertTrue(screen() instanceof FragmentTabMoreContent && child() instanceof ListaMoreContentFragment);
        retryAndLeave(R.id.drawer_recent);
        assertTrue(screen() instanceof FragmentTabRecent && child() instanceof ChannelFragment);
        // Lets a full second pass so any retry left behind comes due after its screen is gone.
        long later = System.currentTimeMillis() + 1000;
        TestPanel.idleUntil(() -> System.currentTimeMillis() > later);

        drawer(R.id.drawer_about);
        assertTrue(screen() instanceof AboutFragment);
        assertEquals("Versión 3.7", text(R.id.about_app_version));
        activity.findViewById(R.id.about_privacy_policy).performClick();
        assertEquals(ActivityPrivacyPolicy.class.getName(), next());

        shadowOf(activity).clickMenuItem(R.id.search);
        assertEquals(ActivitySearch.class.getName(), next());

        // Premium and more-apps open URL intents, so next() returns their data strings.
        drawer(R.id.drawer_premium);
        assertEquals(s(R.string.url_hazte_premium), next());
        drawer(R.id.drawer_more);
        assertEquals(s(R.string.play_more_apps), next());
        drawer(R.id.drawer_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.obvelix.lucky"));
        drawer(R.id.drawer_rate);
        assertEquals("market://details?id=com.obvelix.lucky", next());

        // The first back press only toasts. The second finishes the activity.
        activity.onBackPressed();
        assertEquals(s(R.string.press_again_to_exit), toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
