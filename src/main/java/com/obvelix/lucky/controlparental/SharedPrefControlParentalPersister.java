/*
 * Stores the parental-control config as one Gson JSON string under a fixed key in a private
 * SharedPreferences file. Every query and toggle reloads the config from preferences first, so the
 * config field holds only the last value read or written. Each change is written back with apply.
 */
package com.obvelix.lucky.controlparental;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

class SharedPrefControlParentalPersister implements IControlParentalPersister {

    private static final String PREF_CACHE = "PREF_CACHE";
    private static final String PREF_CONTROL_PARENTAL = "PREF_CONTROL_PARENTAL";

    private ControlParentalConfig config;

    /**
     * As a side effect, replaces the cached field with whatever is stored, or with null.
     */
    private boolean existsConfig(Context context) {
        config = readConfig(context);
        return config != null;
    }
    private void handleActivated (Context context,boolean activated){
        if (existsConfig(context)){
            config.setActivated(activated);
        } else {
            config = new ControlParentalConfig(activated, null);
        }
        // Written even when no config existed, so the first toggle persists a config with a null
        // password.
        writeConfig(context, config);
    }

    private ControlParentalConfig readConfig(Context context) {
        // A null Context, or a missing or empty entry, yields null, which the public methods treat
        // as activated with no password.
        if (context != null) {
            SharedPreferences preferencias = context.getSharedPreferences(PREF_CACHE, Context.MODE_PRIVATE);
            String json = preferencias.getString(PREF_CONTROL_PARENTAL, null);
            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                return gson.fromJson(json, ControlParentalConfig.class);
            }
        }
        return null;
    }

    private void writeConfig(Context context, ControlParentalConfig controlParentalConfig) {
        if (context != null) {
            Gson gson = new Gson();
            String contenido = gson.toJson(controlParentalConfig);
            SharedPreferences preferencias = context.getSharedPreferences(PREF_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString(PREF_CONTROL_PARENTAL, contenido);
            // apply updates the in-memory preferences at once and saves to disk in the background,
            // so an immediate readConfig already sees the new value.
            editor.apply();
        }


    }

    @Override
    public void activated(Context context) {
        handleActivated(context,true);
    }

    @Override
    public void createConfig(Context context, String password, boolean activated) {
        this.config = new ControlParentalConfig(activated, password);
        writeConfig(context, config);
    }

    @Override
    public void desactive(Context context) {
        handleActivated(context,false);
    }

    @Override
    public String getPassword(Context context) {
        config = readConfig(context);
        return config == null ? null : config.getPassword();
    }

    @Override
    public boolean isActivated(Context context) {
        config = readConfig(context);
        return config == null || config.isActivated();
    }
}
