/*
 * Holds a status text and one Channel in post, empty and null by default.
 */
package com.obvelix.lucky.callbacks;

import com.obvelix.lucky.models.Channel;

public class CallbackChannelDetail {
    public String status = "";
    public Channel post = null;
}
