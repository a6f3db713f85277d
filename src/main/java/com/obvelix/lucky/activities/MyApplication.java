/*
 * Holds the single application instance in a static field set in onCreate, together with the panel
 * configuration built there; other classes reach both through getInstance. The tracking methods
 * only write debug log lines under the "Tracking" tag.
 */
package com.obvelix.lucky.activities;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.obvelix.lucky.config.ConfigPanel;
import com.obvelix.lucky.config.IConfigPanel;
import com.obvelix.lucky.tracking.ETrackingType;

public class MyApplication extends Application {

    private static final String TAG = "Tracking";
    private static MyApplication instance;
    private IConfigPanel configPanel;

    /**
     * The token key the panel sends; URLByTokenResolver signs with it.
     */
    public String label;

    /**
     * Returns null until the application's onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        configPanel = new ConfigPanel(this);
    }

    public IConfigPanel getConfigPanel() {
        return configPanel;
    }

    public void trackScreen(Activity activity, String screenName, ETrackingType type) {
        Log.d(TAG, type + " " + activity.getClass().getSimpleName() + ": " + screenName);
    }

    public void logSelectContent(String contentType, String category, String name) {
        Log.d(TAG, "select_content " + contentType + ": " + category + " | " + name);
    }
}
