/*
 * Reads the panel URL and the IP info service URL from string resources once, in the constructor,
 * and serves them through IConfigPanel.
 */
package com.obvelix.lucky.config;

import android.content.Context;

import com.obvelix.lucky.R;

/**
 * The panel addresses, as the string resources give them.
 */
public class ConfigPanel implements IConfigPanel {

    private final String urlPanel;
    private final String urlServiceInfoIp;

    /**
     * Both values are fixed at construction, so a configuration change needs a new instance.
     */
    public ConfigPanel(Context context) {
        urlPanel = context.getString(R.string.url_panel);
        urlServiceInfoIp = context.getString(R.string.url_service_info_ip);
    }

    @Override
    public String getUrlPanel() {
        return urlPanel;
    }

    @Override
    public String getUrlServiceInfoIp() {
        return urlServiceInfoIp;
    }
}
