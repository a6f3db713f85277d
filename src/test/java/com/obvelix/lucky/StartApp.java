/*
 * Starts the panel, launches MainActivity, and polls the home RecyclerView until at least one
 * laid-out item shows a channel_name. It then prints the app name, the drawer menu titles and the
 * collected channel names to standard output.
 */
package com.obvelix.lucky;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.obvelix.lucky.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: runs the stand-in panel, launches MainActivity and prints what the main
 * screen shows. Excluded from the normal test run; `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @After
    public void tearDown() {
        // Stops the panel even if waiting for the grid fails.
        TestPanel.stop();
    }

    @Test
    public void start() throws Exception {
        TestPanel.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerViewHome);
        List<String> channels = new ArrayList<>();
        TestPanel.idleUntil(() -> {
            // idleUntil may run this lambda many times, so the list is rebuilt on each pass. Only
            // children currently laid out are read, so the list holds the visible items, not
            // necessarily every channel.
            channels.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View name = grid.getChildAt(i).findViewById(R.id.channel_name);
                if (name != null) {
                    channels.add(((TextView) name).getText().toString());
                }
            }
            return !channels.isEmpty();
        });
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Output looks like "== <app name> ==", then "Menú:" with indented drawer titles, then
        // "Canales:" with indented channel names.
        StringBuilder screen = new StringBuilder("\n== " + activity.getString(R.string.app_name) + " ==\nMenú:\n");
        for (int i = 0; i < drawer.size(); i++) {
            screen.append("  ").append(drawer.getItem(i).getTitle()).append('\n');
        }
        screen.append("Canales:\n");
        for (String channel : channels) {
            screen.append("  ").append(channel).append('\n');
        }
        System.out.println(screen);
        // idleUntil already fails after 10 s without a name, so here the list is never empty.
        assertTrue(channels.size() > 0);
    }
}
