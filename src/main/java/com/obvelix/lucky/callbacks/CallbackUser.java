/*
 * Holds a status text and one User in response, empty and null by default.
 */
package com.obvelix.lucky.callbacks;

import com.obvelix.lucky.models.User;

public class CallbackUser {
    public String status = "";
    public User response = null;
}
