/*
 * Storage contract for parental control: whether it is on and its password, each call given a
 * Context.
 */
package com.obvelix.lucky.controlparental;

import android.content.Context;

interface  IControlParentalPersister {

    void activated(Context context);
    void createConfig(Context context, String password, boolean activated);
    void desactive(Context context);
    String getPassword(Context context);
    boolean isActivated(Context context);
}
