/*
 * Device and app details of one user, as plain public fields with no behaviour.
 */
package com.obvelix.lucky.models;

public class User {
    public String user_unique_id;
    public String user_android_token;
    public String user_app_version;
    public String user_os_version;
    public String user_device_model;
    public String user_device_manufacturer;
}
