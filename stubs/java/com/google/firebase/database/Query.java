// Stand-in for the Firebase Realtime Database's Query: one GET of <url>/<path>.json off the main
// thread; the value (children ordered by the orderByChild key) or the failure is answered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private final String url;
    private final String path;
    private final String orderByChild;

    Query(String url, String path, String orderByChild) {
        this.url = url;
        this.path = path.startsWith("/") ? path.substring(1) : path;
        this.orderByChild = orderByChild;
    }

    /**
     * Firebase throws when a query is ordered twice, but here a later orderByChild call just
     * replaces the key.
     */
    public Query orderByChild(String key) {
        return new Query(url, path, key);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Object value = order(toJava(new JSONTokener(get(url + "/" + path + ".json")).nextValue()));
                main.post(() -> listener.onDataChange(new DataSnapshot(value)));
            } catch (IOException | JSONException e) {
                // Any network or HTTP failure lands in onCancelled here, whereas Firebase waits
                // for a connection and cancels only a read it is refused.
                main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
            }
        }, "FirebaseDatabase-get").start();
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + address);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** JSON objects become HashMaps, arrays ArrayLists, integers Longs, JSON null null. */
    private static Object toJava(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
            return list;
        } else if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Children ordered as the database orders them: no value, false, true, numbers, strings, objects; then by key. */
    @SuppressWarnings("unchecked")
    private Object order(Object value) {
        if (orderByChild == null || !(value instanceof Map)) return value;
        Map<String, Object> children = (Map<String, Object>) value;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(children.entrySet());
        Comparator<Map.Entry<String, Object>> byChild = (a, b) -> compare(child(a.getValue()), child(b.getValue()));
        entries.sort(byChild.thenComparing(Map.Entry::getKey));
        // Firebase's getValue() gives children in a plain map with no set order, but here the
        // LinkedHashMap carries the sort in the value itself.
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) ordered.put(e.getKey(), e.getValue());
        return ordered;
    }

    private Object child(Object node) {
        return node instanceof Map ? ((Map<?, ?>) node).get(orderByChild) : null;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    private static int compare(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) return byRank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }
}
