/*
 * Holds a categories response: its status text and its category list, empty by default.
 */
package com.obvelix.lucky.callbacks;

import com.obvelix.lucky.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CallbackCategories {
    public String status = "";
    public List<Category> categories = new ArrayList<>();
}
