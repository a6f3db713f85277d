/*
 * Checks the privacy policy screen in two phases: with no panel running, it ends on the failure
 * layout with the progress bar hidden. After the panel starts and retry is pressed, the policy
 * text loads into the WebView. The page helper turns a recorded loadData call back into page text,
 * and PushAndUpdateTest reuses it for channel descriptions.
 */
package com.obvelix.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.obvelix.lucky.activities.ActivityPrivacyPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @After
    public void tearDown() {
        // The panel is started partway through the test, so it is stopped here even when an
        // assertion fails first.
        TestPanel.stop();
    }

    /** The page as a WebView reads loadData: plain data is a data: URL, which a "#" ends. */
    static String page(ShadowWebView.LoadData load) {
        // Base64 data is decoded back to bytes and read as UTF-8, so accented text compares
        // correctly.
        if ("base64".equals(load.encoding)) return new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        // With no "#" in the data, split returns the whole string as element 0.
        return load.data.split("#")[0];
    }

    @Test
    public void showsThePanelsPolicyAndRetriesAfterAFailure() throws Exception {
        // No panel is running yet, so the screen's first request fails.
        ActivityPrivacyPolicy activity = Robolectric.buildActivity(ActivityPrivacyPolicy.class).setup().get();
        View failed = activity.findViewById(R.id.lyt_failed);
        View progress = activity.findViewById(R.id.progressBar);
        TestPanel.idleUntil(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());

        TestPanel.start();
        // The retry hides the failure layout at once, before the new answer arrives.
        activity.findViewById(R.id.failed_retry).performClick();
        assertEquals(View.GONE, failed.getVisibility());
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        TestPanel.idleUntil(() -> webView.getLastLoadData() != null);
        // The Spanish phrase is part of the policy text the panel serves.
        assertTrue(page(webView.getLastLoadData()).contains("no recoge datos personales"));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
    }
}
