/*
 * A category as the API returns it; Serializable so it can travel in an Intent.
 */
package com.obvelix.lucky.models;

import java.io.Serializable;

public class Category implements Serializable {
    public String cid;
    public String category_name;
    public String category_image;
}
