/*
 * Holds a channel page response: status, total count (-1 until set) and its posts.
 */
package com.obvelix.lucky.callbacks;

import com.obvelix.lucky.models.Channel;

import java.util.ArrayList;
import java.util.List;

public class CallbackChannel {
    public String status = "";
    public int count_total = -1;
    public List<Channel> posts = new ArrayList<>();
}
