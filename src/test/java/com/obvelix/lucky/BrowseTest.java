/*
 * Drives the category drawer screen, the favourites screen and the search screen against a local
 * panel server on real activities under Robolectric. Screens are opened by calling
 * onNavigationItemSelected and waiting for the fragment tagged "collapsing_toolbar". Results are
 * read from the name views of laid-out RecyclerView rows. Rows are compared as sorted sets, so
 * order never matters. Server request logs check which queries, including the parental flag, were
 * sent.
 */
package com.obvelix.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obvelix.lucky.activities.ActivityCategoryDetails;
import com.obvelix.lucky.activities.ActivityDetailChannel;
import com.obvelix.lucky.activities.ActivitySearch;
import com.obvelix.lucky.activities.MainActivity;
import com.obvelix.lucky.fragments.FavoriteFragment;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.tab.FragmentTabCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import panel.PanelServer;

/** Drawer categories and favourites, and the search screen, against the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Each test that starts the panel relies on this to stop it, so the next test does not find
     * the previous server.
     */
    @After
    public void tearDown() {
        TestPanel.stop();
    }

    /** The texts of the view id in the shown rows of the grid. */
    private static Set<String> names(View root, int grid, int name) {
        // Only rows currently laid out are read, not every adapter item. A missing grid yields an
        // empty set, so wait conditions keep polling until the view exists.
        RecyclerView rv = root.findViewById(grid);
        Set<String> names = new TreeSet<>();
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(name);
            if (tv != null) names.add(tv.getText().toString());
        }
        return names;
    }

    /**
     * A TreeSet, so equality with names() ignores order and duplicates.
     */
    private static Set<String> set(String... s) {
        return new TreeSet<>(Arrays.asList(s));
    }

    /** Picks the drawer entry and returns the view of the screen it puts in the container. */
    private static View drawer(MainActivity main, int item, Class<? extends Fragment> screen) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(item));
        // One-element array because the lambda can't assign a local, yet the matched fragment is
        // needed after the wait.
        Fragment[] shown = new Fragment[1];
        // Polls until the tagged fragment is of the expected class and has a view. Until the
        // transaction commits, the tag finds the previous screen or nothing.
        TestPanel.idleUntil(() -> screen.isInstance(shown[0] = main.getSupportFragmentManager().findFragmentByTag("collapsing_toolbar"))
                && shown[0].getView() != null);
        return shown[0].getView();
    }

    @Test
    public void categoryListsItsOwnChannels() throws Exception {
        PanelServer panel = TestPanel.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = drawer(main, R.id.drawer_category, FragmentTabCategory.class);
        // Waiting for one known name first avoids comparing while rows are still empty. The full
        // set of three is checked after.
        TestPanel.idleUntil(() -> names(tab, R.id.recyclerViewHome, R.id.category_name).contains("Deportes"));
        assertEquals(set("Deportes", "Entretenimiento", "Noticias"), names(tab, R.id.recyclerViewHome, R.id.category_name));

        RecyclerView grid = tab.findViewById(R.id.recyclerViewHome);
        // Clicks the row named "Deportes" among the laid-out rows.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.category_name)).getText().toString().equals("Deportes")) {
                grid.getChildAt(i).performClick();
            }
        }
        // Under Robolectric the click only records the intent. The detail activity is then built
        // from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCategoryDetails.class.getName(), intent.getComponent().getClassName());
        ActivityCategoryDetails detail = Robolectric.buildActivity(ActivityCategoryDetails.class, intent).setup().get();
        View root = detail.findViewById(android.R.id.content);
        TestPanel.idleUntil(() -> !names(root, R.id.recyclerView, R.id.channel_name).isEmpty());
        // Parental control starts on: the adult channel of another category is not asked for either.
        assertEquals(set("Deportes Extra", "Deportes Uno", "Fútbol Total"), names(root, R.id.recyclerView, R.id.channel_name));
        assertEquals("Deportes", detail.getSupportActionBar().getTitle());
        // Category id 2, first page of 100, with parental=1 because parental control starts on.
        assertTrue(panel.requests().contains("GET /api/get_category_posts?id=2&page=1&count=100&parental=1"));
    }

    @Test
    public void favouriteAddedAndRemovedOnDetailShowsInFavourites() throws Exception {
        TestPanel.start();
        // The controller is kept to pause, stop, restart and resume the main activity around each
        // detail screen, like leaving and returning to it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View favourites = drawer(controller.get(), R.id.drawer_favorite, FavoriteFragment.class);
        // No favourites yet, so the empty layout shows.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.lyt_no_item).getVisibility());

        // The channel is built directly, so the detail screen needs no panel request.
        Channel channel = new Channel("Noticias", "9", "Noticias 24 Horas", "canal_rojo.png",
                "http://localhost:8765/stream/noticias24.m3u8", "<p>Noticias</p>", null, null);
        // First pass the heart tap adds the channel and one row is expected. Second pass the same
        // tap removes it and null marks the empty case.
        for (String expected : Arrays.asList("Noticias 24 Horas", null)) {
            controller.pause().stop();
            Intent intent = new Intent().putExtra("key.EXTRA_OBJC", channel);
            ActivityDetailChannel detail = Robolectric.buildActivity(ActivityDetailChannel.class, intent).setup().get();
            detail.findViewById(R.id.img_fav).performClick();
            detail.finish();
            controller.restart().resume();
            TestPanel.idleUntil(() -> true);
            RecyclerView grid = favourites.findViewById(R.id.recyclerView);
            // Reads the adapter count, not laid-out rows, so an empty list is checked exactly.
            assertEquals(expected == null ? 0 : 1, grid.getAdapter().getItemCount());
            if (expected != null) assertEquals(set(expected), names(favourites, R.id.recyclerView, R.id.channel_name));
            // The empty layout shows exactly when no favourite is left.
            assertEquals(expected == null, favourites.findViewById(R.id.lyt_no_item).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void searchListsMatchesAndRefusesAnEmptyQuery() throws Exception {
        PanelServer panel = TestPanel.start();
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        View root = search.findViewById(android.R.id.content);
        EditText query = search.findViewById(R.id.et_search);

        // A blank query counts as empty: a toast and no search request, which the request list
        // checked at the end confirms.
        query.setText("   ");
        search.findViewById(R.id.bt_search).performClick();
        TestPanel.idleUntil(() -> true);
        assertEquals(search.getString(R.string.search_empty_query), ShadowToast.getTextOfLatestToast());

        query.setText("deport");
        // The keyboard search action runs the same search as the button.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestPanel.idleUntil(() -> !names(root, R.id.recyclerView, R.id.channel_name).isEmpty());
        // Only the two channels whose names contain "deport" are listed. "Fútbol Total", in the
        // same category, is not.
        assertEquals(set("Deportes Extra", "Deportes Uno"), names(root, R.id.recyclerView, R.id.channel_name));

        // The adult channel stays hidden while parental control is on: nothing found.
        query.setText("noche");
        search.findViewById(R.id.bt_search).performClick();
        // No results show the empty layout and hide the grid.
        TestPanel.idleUntil(() -> search.findViewById(R.id.lyt_no_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.recyclerView).getVisibility());

        List<String> searches = new ArrayList<>();
        // Exactly two search requests, in order, proves the blank query sent none.
        for (String r : panel.requests()) if (r.contains("get_search_results")) searches.add(r);
        assertEquals(Arrays.asList("GET /api/get_search_results?search=deport&count=100&parental=1",
                "GET /api/get_search_results?search=noche&count=100&parental=1"), searches);
        assertFalse(searches.toString().contains("search=&"));
    }
}
