/*
 * Settings read from the package-name and privacy-policy endpoints. Gson fills the private fields
 * by name, and a field missing from the response stays null.
 */
package com.obvelix.lucky.models;

public class Setting {

    private String package_name;
    private String package_name2;
    private String server_generate_token_key;
    private String privacy_policy;

    public String getPackage_name() {
        return package_name;
    }

    public String getPackage_name2() {
        return package_name2;
    }

    public String getServer_generate_token_key() {
        return server_generate_token_key;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }
}
