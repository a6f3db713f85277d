/*
 * Runs an HTTP request on a new thread, optionally behind a progress dialog that cannot be
 * cancelled, and hands the body back on the main thread. request is the shared core: it sends the
 * name/value pairs as a query string or as a form body, reads the whole body for status codes
 * below 400, and passes null for anything else. execute adapts it for JSON listeners; the post
 * flag picks between GET and POST.
 */
package com.obvelix.lucky.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvelix.lucky.R;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * GET request off the main thread; the answer (the body as JSON, or null when the request or the
 * JSON fails) arrives on the main thread. HttpTask and HttpGetTaskNodoLista use the same request().
 */
public class HttpGetTask {

    public interface OnTaskCompleted {
        void onTaskCompleted(JSONObject json);
    }

    /** Receives the response body on the main thread, null when the request failed. */
    interface OnBody {
        void onBody(String body);
    }

    /**
     * May be null, in which case execute drops the result.
     */
    private final OnTaskCompleted listener;
    final Context context;
    final String url;
    final List<NameValuePair> params;
    final boolean showProgress;
    /**
     * False here; HttpTask sets it true in its constructor, which makes execute send a form POST.
     */
    boolean post = false;

    public HttpGetTask(OnTaskCompleted listener, Context context, String url, List<NameValuePair> params, boolean showProgress) {
        this.listener = listener;
        this.context = context;
        this.url = url;
        this.params = params;
        this.showProgress = showProgress;
    }

    public void execute() {
        // Invalid JSON is logged and reported as null, so the listener gets null both for a failed
        // request and for a body that does not parse.
        request(context, url, params, post, showProgress, body -> {
            if (listener == null) return;
            JSONObject json = null;
            try {
                if (body != null) json = new JSONObject(body);
            } catch (Exception e) {
                Log.d("HttpGetTask", "Invalid JSON from " + url);
            }
            listener.onTaskCompleted(json);
        });
    }

    /**
     * Must be called on the main thread when showProgress is set, because the dialog is created
     * and shown directly here.
     */
    static void request(final Context context, final String url, final List<NameValuePair> params,
                        final boolean post, boolean showProgress, final OnBody onBody) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ProgressDialog dialog = null;
        // The dialog is shown only for a live Activity context; with an application context, or
        // with showProgress false, the request runs without one.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.http_loading));
            dialog.setCancelable(false);
            dialog.show();
        }
        final ProgressDialog progressDialog = dialog;
        // Worked out on the calling thread and captured by the worker.
        final String userAgent = Utils.getUserAgentDefault(context);

        new Thread(() -> {
            String body = null;
            HttpURLConnection connection = null;
            try {
                String form = encode(params);
                // For a GET the pairs are appended to the URL: "host/list" with a=1 becomes
                // "host/list?a=1", and "host/list?x=2" becomes "host/list?x=2&a=1". A POST keeps
                // the URL unchanged and writes the form as the body.
                String target = (!post && !form.isEmpty()) ? url + (url.contains("?") ? "&" : "?") + form : url;
                connection = (HttpURLConnection) new URL(target).openConnection();
                // 15 s to connect and 15 s for each read; a stalled server ends in the catch with
                // a null body.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("User-Agent", userAgent);
                if (post) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                }
                // Any code below 400 counts as success. From 400 up, body stays null and the error
                // stream is not read.
                if (connection.getResponseCode() < 400) {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = in.read(chunk)) != -1) buffer.write(chunk, 0, read);
                    in.close();
                    // The bytes are collected first and decoded once at the end, so a multi-byte
                    // UTF-8 character split across two 8192-byte chunks still decodes correctly.
                    body = buffer.toString("UTF-8");
                }
            } catch (Exception e) {
                Log.d("HttpGetTask", "Request failed: " + url + " " + e);
            } finally {
                // Runs after success and failure alike.
                if (connection != null) connection.disconnect();
            }
            final String result = body;
            // The dialog is dismissed only while it is still showing and its activity is not
            // destroyed. The callback runs in every case, even when the screen that started the
            // request is gone.
            mainHandler.post(() -> {
                if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isDestroyed()) {
                    progressDialog.dismiss();
                }
                onBody.onBody(result);
            });
        }).start();
    }

    /**
     * URL-encodes each name and value as UTF-8 and joins them with '&'; a null value becomes
     * empty. For example, [(q, "a b"), (k, null)] gives "q=a+b&k=". A null list gives "", which
     * request treats as no parameters.
     */
    private static String encode(List<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        for (NameValuePair pair : params) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
