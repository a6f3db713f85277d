package com.obvelix.lucky.controlparental;

/**
 * The parental control setting as the persisters store it (Gson, in SharedPreferences).
 */
class ControlParentalConfig {

    private boolean activated;
    private String password;

    ControlParentalConfig(boolean activated, String password) {
        this.activated = activated;
        this.password = password;
    }

    boolean isActivated() {
        return activated;
    }

    void setActivated(boolean activated) {
        this.activated = activated;
    }

    String getPassword() {
        return password;
    }
}
