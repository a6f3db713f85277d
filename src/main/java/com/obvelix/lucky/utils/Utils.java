/*
 * Downloads a URL to a file on a background thread while mirroring progress into one notification
 * and a listener. The caller gets a synchronous IOException only if the destination folder can't
 * be made. Everything after that is reported asynchronously. The worker thread builds progress
 * text and updates the notification through a single shared builder. It posts each listener call
 * to the main looper. A run ends with either onFinish or a failure text sent through onUpdate,
 * never both. getUserAgentDefault supplies the User-Agent header.
 */
package com.obvelix.lucky.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obvelix.lucky.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    /**
     * The channel id is only registered on API 26 and above, where notifications need a channel.
     */
    private static final String DOWNLOAD_CHANNEL_ID = "download";
    /**
     * One fixed id means every update replaces the same notification, and two downloads running
     * together would share it.
     */
    private static final int DOWNLOAD_NOTIFICATION_ID = 1001;

    /**
     * Prefers the JVM's http.agent property. When that is null or empty it builds "<app name>/3.7
     * (Android <release>; <model>)", e.g. "App/3.7 (Android 9; Pixel)".
     */
    public static String getUserAgentDefault(Context context) {
        String agent = System.getProperty("http.agent");
        if (agent != null && !agent.isEmpty()) return agent;
        return context.getString(R.string.app_name) + "/3.7 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Downloads url into dest off the main thread. Progress text ("Descargando… 42%") goes to
     * listener.onUpdate and to a progress notification; onFinish follows a complete download.
     * Both are called on the main thread. A failed download reports its error through onUpdate.
     */
    public static void downloadFileAsyncWithStatusInNotification(final Context context, final String url, final File dest, final ProgressListener listener) throws IOException {
        // Checked before the thread starts so a folder that can't be created fails the call
        // itself. A dest with no parent skips the check.
        File folder = dest.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new IOException("No se puede crear la carpeta " + folder);
        }

        // The worker captures only the application context, not the caller's context.
        final Context appContext = context.getApplicationContext();
        final NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering the same channel id again on later downloads does not create a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL_ID,
                    appContext.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The ongoing flag keeps the notification from being swiped while running. Only-alert-once
        // stops each progress notify from sounding again.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, DOWNLOAD_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(appContext.getString(R.string.app_name))
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        // Listener callbacks are posted here so they run on the main thread, not the download
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String userAgent = getUserAgentDefault(context);

        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                // Any 4xx or 5xx status is turned into an IOException so it takes the same failure
                // path as a network error.
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // getContentLength gives -1 when the server sends no length. total then stays at
                // or below 0 and progress falls back to kilobytes.
                long total = connection.getContentLength();
                long done = 0;
                int lastPercent = -1;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = in.read(chunk)) != -1) {
                        out.write(chunk, 0, read);
                        done += read;
                        // Computed in long to avoid overflow on large files. E.g. done 4096 of
                        // total 10000 gives 409600 / 10000 = 40.
                        int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        // With a known length, an update is sent only when the whole percent
                        // changes, so at most about 101 updates. With an unknown length, every
                        // chunk of up to 8192 bytes sends one.
                        if (percent != lastPercent || total <= 0) {
                            lastPercent = percent;
                            String text = percent >= 0
                                    ? appContext.getString(R.string.download_progress, percent + "%")
                                    : appContext.getString(R.string.download_progress, (done / 1024) + " KB");
                            // A negative percent makes the bar indeterminate, with max(percent, 0)
                            // keeping the value non-negative.
                            builder.setContentText(text).setProgress(100, Math.max(percent, 0), percent < 0);
                            manager.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
                            mainHandler.post(() -> listener.onUpdate(text));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Only reached after the loop hits end of stream and both streams are closed. The
                // bar is removed and the notification becomes dismissible.
                builder.setContentText(appContext.getString(R.string.download_complete)).setProgress(0, 0, false).setOngoing(false);
                manager.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
                mainHandler.post(listener::onFinish);
            } catch (IOException e) {
                Log.d("Utils", "Download failed: " + url + " " + e);
                final String text = appContext.getString(R.string.download_failed);
                builder.setContentText(text).setProgress(0, 0, false).setOngoing(false);
                manager.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
                // Failure is reported only as text through onUpdate. onFinish is not called.
                mainHandler.post(() -> listener.onUpdate(text));
            } finally {
                // Runs on success and failure alike, after the connection was opened.
                if (connection != null) connection.disconnect();
            }
        }).start();
    }
}
