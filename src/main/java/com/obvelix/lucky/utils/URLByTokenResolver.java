package com.obvelix.lucky.utils;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.obvelix.lucky.activities.MyApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a stream URL for the server's secure links (nginx secure_link): md5 is the unpadded
 * base64url MD5 of expires + URL path + ip + " " + the panel's key (MyApplication.label). The
 * activity is not used.
 */
public class URLByTokenResolver {

    private final String url;
    private final String ip;
    private final String expires;

    public URLByTokenResolver(Activity activity, String url, String ip, String expires) {
        this.url = url;
        this.ip = ip;
        this.expires = expires;
    }

    public String getNewUrl() {
        String text = expires + Uri.parse(url).getPath() + ip + " " + MyApplication.getInstance().label;
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String md5 = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return url + "?md5=" + md5 + "&expires=" + expires;
    }
}
