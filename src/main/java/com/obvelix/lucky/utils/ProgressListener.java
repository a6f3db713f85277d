/*
 * Callback for text progress updates and for the end of the work.
 */
package com.obvelix.lucky.utils;

public interface ProgressListener {
    void onUpdate(String progress);

    void onFinish();
}
