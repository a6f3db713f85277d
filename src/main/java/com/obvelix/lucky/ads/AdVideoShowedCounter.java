/*
 * Keeps one shared count of touched videos; mustShowVideo is true when the count is 0, 3, 6 and so
 * on.
 */
package com.obvelix.lucky.ads;

public class AdVideoShowedCounter {
    private static final AdVideoShowedCounter instance = new AdVideoShowedCounter();

    private int cantVideosTouched = 0;

    public static AdVideoShowedCounter getInstance() {
        return instance;
    }

    public void incVideosTouched() {
        cantVideosTouched++;
    }

    public boolean mustShowVideo() {
        return cantVideosTouched % 3 == 0;
    }

}
