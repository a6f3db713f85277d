/*
 * A channel as the API and the favourites store carry it, with public fields. It is Serializable,
 * so a whole Channel can be put in an Intent extra.
 */
package com.obvelix.lucky.models;

import java.io.Serializable;

public class Channel implements Serializable {

    public String category_name;
    public String channel_id;
    public String channel_name;
    public String channel_image;
    public String channel_url;
    public String channel_description;
    public String channel_type;
    public String video_id;

    public Channel() {
    }

    /**
     * Only the id is set; every other field stays null.
     */
    public Channel(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * Every argument is a String, so passing them out of field order still compiles and silently
     * puts values in the wrong fields.
     */
    public Channel(String category_name, String channel_id, String channel_name, String channel_image, String channel_url, String channel_description, String channel_type, String video_id) {
        this.category_name = category_name;
        this.channel_id = channel_id;
        this.channel_name = channel_name;
        this.channel_image = channel_image;
        this.channel_url = channel_url;
        this.channel_description = channel_description;
        this.channel_type = channel_type;
        this.video_id = video_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }
}
