/*
 * Holds one category's response: status, total count (-1 until set), the category (null until set)
 * and its posts.
 */
package com.obvelix.lucky.callbacks;

import com.obvelix.lucky.models.Category;
import com.obvelix.lucky.models.Channel;

import java.util.ArrayList;
import java.util.List;

public class CallbackDetailCategory {
    public String status = "";
    public int count_total = -1;
    public Category category = null;
    public List<Channel> posts = new ArrayList<>();
}
