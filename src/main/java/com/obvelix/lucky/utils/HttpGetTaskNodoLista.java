/*
 * Fetches a lista file by GET through HttpGetTask.request and parses it into a NodoLista with
 * Gson. A failed request, unparsable JSON, or a file without top-level groups leads to no listener
 * call at all.
 */
package com.obvelix.lucky.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.obvelix.lucky.models.NodoLista;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * GETs a lista file and hands the parsed NodoLista to the listener, on the main thread; the
 * listener is called only when the request and the parsing succeed.
 */
public class HttpGetTaskNodoLista {

    public interface OnTaskCompleted {
        void onTaskCompleted(NodoLista nodoLista);
    }

    private final OnTaskCompleted listener;
    private final Context context;
    private final String url;
    private final List<NameValuePair> params;
    private final boolean showProgress;

    public HttpGetTaskNodoLista(OnTaskCompleted listener, Context context, String url, List<NameValuePair> params, boolean showProgress) {
        this.listener = listener;
        this.context = context;
        this.url = url;
        this.params = params;
        this.showProgress = showProgress;
    }

    public void execute() {
        HttpGetTask.request(context, url, params, false, showProgress, body -> {
            // A null body means the request failed; returning here skips both parsing and the
            // listener.
            if (body == null) return;
            NodoLista nodoLista = null;
            try {
                nodoLista = new Gson().fromJson(body, NodoLista.class);
            } catch (Exception e) {
                Log.d("HttpGetTaskNodoLista", "Invalid lista from " + url);
            }
            // A lista without a top-level groups array is dropped like a failure, so the listener
            // can rely on groups being non-null.
            if (nodoLista != null && nodoLista.groups != null && listener != null) listener.onTaskCompleted(nodoLista);
        });
    }
}
