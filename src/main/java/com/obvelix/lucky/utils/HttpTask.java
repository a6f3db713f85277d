package com.obvelix.lucky.utils;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * POSTs the pairs as a form; otherwise the same as HttpGetTask (the listener may be null).
 */
public class HttpTask extends HttpGetTask {

    public HttpTask(OnTaskCompleted listener, Context context, String url, List<NameValuePair> params, boolean showProgress) {
        super(listener, context, url, params, showProgress);
        post = true;
    }
}
