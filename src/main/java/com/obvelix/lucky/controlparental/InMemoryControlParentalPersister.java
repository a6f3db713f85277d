/*
 * Keeps the parental-control config in a field of this object alone and ignores every Context
 * argument, so the state lasts only as long as the instance does.
 */
package com.obvelix.lucky.controlparental;

import android.content.Context;

class InMemoryControlParentalPersister implements IControlParentalPersister {

    private ControlParentalConfig config;
    private boolean existsConfig() {
        return config != null;
    }
    /**
     * Toggling before any config exists creates one with a null password, which getPassword then
     * reports as null.
     */
    private void handleActivated (boolean activated){
        if (existsConfig()){
            config.setActivated(activated);
        } else {
            config = new ControlParentalConfig(activated, null);
        }
    }
    @Override
    public void activated(Context context) {
        handleActivated(true);
    }

    @Override
    public void createConfig(Context context, String password, boolean activated) {
        config = new ControlParentalConfig(activated,password);
    }

    @Override
    public void desactive(Context context) {
        handleActivated(false);
    }

    @Override
    public String getPassword(Context context) {

        return config == null ? null : config.getPassword();
    }

    @Override
    public boolean isActivated(Context context) {
        // No config at all counts as activated.
        return config == null || config.isActivated();
    }
}
