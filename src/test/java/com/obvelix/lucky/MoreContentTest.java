/*
 * Covers the "more content" drawer screen under Robolectric. A listas grid loads from the panel,
 * and a missing listas file first shows the failure layout until retry succeeds. Tapping a lista
 * opens its groups, and nested groups open from data already carried. A station group leads to a
 * channel whose image sends a player intent straight to one installed player package. tap() turns
 * each recorded intent into the next built activity, so screens chain without a real launch.
 * Request counts on the server prove when no fetch happens.
 */
package com.obvelix.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvelix.lucky.activities.ActivityDetailChannel;
import com.obvelix.lucky.activities.ActivityDetailListaMoreContent;
import com.obvelix.lucky.activities.ActivityNodoCategoriaDetail;
import com.obvelix.lucky.activities.MainActivity;
import com.obvelix.lucky.fragments.ListaMoreContentFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import panel.PanelServer;

/** Drawer "more content": listas grid, groups, nested groups, a station played by the DF player. */
@RunWith(RobolectricTestRunner.class)
public class MoreContentTest {

    /**
     * Stops the shared panel after each test so the port is free for the next.
     */
    @After
    public void tearDown() {
        TestPanel.stop();
    }

    /** Opens the drawer entry; the ListaMoreContentFragment's view. */
    private static View openListas(MainActivity main) {
        // The drawer item is selected directly, and the tab is looked up again on each poll until
        // its child fragment has a view.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.drawer_more_content));
        View[] root = new View[1];
        TestPanel.idleUntil(() -> {
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag("collapsing_toolbar");
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof ListaMoreContentFragment) root[0] = f.getView();
            }
            return root[0] != null;
        });
        return root[0];
    }

    /** The row of the list whose name view shows text, or null. */
    private static View row(View root, int list, int name, String text) {
        // Only laid-out rows are searched. contentEquals compares the shown CharSequence with the
        // text directly.
        RecyclerView rv = root.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(name);
            if (text.contentEquals(tv.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    /**
     * Looks the row up twice because the wait's lambda can't hand the row back.
     */
    private static View shown(Activity a, String text) {
        View root = a.findViewById(android.R.id.content);
        TestPanel.idleUntil(() -> row(root, R.id.recyclerView, R.id.nodo_name, text) != null);
        return row(root, R.id.recyclerView, R.id.nodo_name, text);
    }

    /**
     * Clicks only record the intent. The target class is asserted, then the activity is built from
     * that intent.
     */
    private static <T extends Activity> T tap(Activity from, View row, Class<T> next) {
        row.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /**
     * Counts requests for lista files, to prove when none is made.
     */
    private static long listaRequests(PanelServer panel) {
        return panel.requests().stream().filter(r -> r.startsWith("GET /listas/")).count();
    }

    @Test
    public void missingListasNodeShowsFailureAndRetryFillsGrid() throws Exception {
        // The shared panel is stopped so a server over an empty folder can use port 8765. That
        // server has no listas file, so the request fails.
        TestPanel.stop();
        File dir = Files.createTempDirectory("panel-no-listas").toFile();
        PanelServer panel = PanelServer.start(8765, dir);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = openListas(main);
            View failed = root.findViewById(R.id.lyt_failed_home);
            TestPanel.idleUntil(() -> failed.getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.failed_text), ((TextView) root.findViewById(R.id.failed_message)).getText().toString());
            assertEquals(View.GONE, root.findViewById(R.id.recyclerViewHome).getVisibility());

            // The file is added while the app is running, so only the retry can pick it up.
            Files.copy(Paths.get("stubs/panel/data/listas.json"), dir.toPath().resolve("listas.json"));
            root.findViewById(R.id.failed_retry).performClick();
            TestPanel.idleUntil(() -> row(root, R.id.recyclerViewHome, R.id.nodo_name, "Lista Latina") != null
                    && row(root, R.id.recyclerViewHome, R.id.nodo_name, "Lista Deportiva") != null);
            assertEquals(View.GONE, failed.getVisibility());
        } finally {
            // Stops this test's server even when an assertion fails.
            panel.stop();
        }
    }

    @Test
    public void listaGroupsNestedGroupsAndStationPlayedInDfPlayer() throws Exception {
        PanelServer panel = TestPanel.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View grid = openListas(main);
        TestPanel.idleUntil(() -> row(grid, R.id.recyclerViewHome, R.id.nodo_name, "Lista Deportiva") != null);

        // the lista fetches its groups from its url
        AppCompatActivity lista = tap(main, row(grid, R.id.recyclerViewHome, R.id.nodo_name, "Lista Deportiva"), ActivityDetailListaMoreContent.class);
        // Groups come from the lista's own url, deportiva.json.
        View motor = shown(lista, "Motor");
        assertTrue(panel.requests().contains("GET /listas/deportiva.json"));
        assertEquals("Lista Deportiva", lista.getSupportActionBar().getTitle());

        // nested groups open a child screen from the groups carried, without a request
        long fetched = listaRequests(panel);
        AppCompatActivity nested = tap(lista, motor, ActivityDetailListaMoreContent.class);
        shown(nested, "Fórmula");
        // A nested screen's title joins parent and group with " > ".
        assertEquals("Lista Deportiva > Motor", nested.getSupportActionBar().getTitle());
        assertEquals(fetched, listaRequests(panel));

        // a group of stations lists them; a station's image plays it in the DF player (no chooser)
        Activity futbol = tap(lista, shown(lista, "Fútbol"), ActivityNodoCategoriaDetail.class);
        shown(futbol, "Gol Directo");
        // Registers a package with the configured player package name so the app sees that player
        // installed.
        PackageInfo df = new PackageInfo();
        df.packageName = main.getString(R.string.package_name_dragons_feel);
        df.applicationInfo = new ApplicationInfo();
        df.applicationInfo.packageName = df.packageName;
        shadowOf(main.getPackageManager()).installPackage(df);
        Activity detail = tap(futbol, shown(futbol, "Liga Web"), ActivityDetailChannel.class);
        detail.findViewById(R.id.channel_image).performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        // The intent targets that package directly, so no chooser is shown.
        assertEquals(df.packageName, player.getComponent().getPackageName());
        assertEquals("http://localhost:8765/externo.html", player.getStringExtra("url"));
        assertEquals("webview", player.getStringExtra("playerType"));
        assertEquals("url", player.getStringExtra("webviewType"));
        assertEquals("", player.getStringExtra("embed"));
        // The default passed is true, so this passes only if the extra is present and false.
        assertFalse(player.getBooleanExtra("playInNatPlayer", true));
    }
}
