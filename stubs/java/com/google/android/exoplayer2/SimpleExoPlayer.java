// Stand-in for ExoPlayer 2.9's SimpleExoPlayer: a player that draws nothing. prepare() opens the
// source's URL off the main thread (HTTP GET, or a TCP connection for rtmp://); a reachable one
// reports STATE_READY, an unreachable one (or HTTP status >= 400) onPlayerError, on the main thread.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer, setPlayWhenReady tells no listener, so onPlayerStateChanged fires only when
 * the state changes. READY never leads to playback or to ENDED, and the volume is only stored.
 * stop() and release() advance the generation, so an answer from a pending prepare is dropped.
 * release() also forgets the listeners and goes to IDLE without telling them.
 */
public class SimpleExoPlayer implements Player {
    private static final int TIMEOUT_MS = 10000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private float volume = 1f;
    // Each prepare, stop and release starts a new generation; answers of older ones are dropped.
    private int generation;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        final int gen = ++generation;
        final Uri uri = mediaSource.getUri();
        setState(STATE_BUFFERING);
        new Thread(() -> {
            Exception failure = null;
            try {
                open(uri);
            } catch (IOException | RuntimeException e) {
                failure = e;
            }
            final ExoPlaybackException error = failure == null ? null : new ExoPlaybackException(failure);
            mainHandler.post(() -> {
                if (gen != generation) return;
                if (error == null) {
                    setState(STATE_READY);
                } else {
                    setState(STATE_IDLE);
                    for (EventListener l : listeners) l.onPlayerError(error);
                }
            });
        }, "SimpleExoPlayer-prepare").start();
    }

    private static void open(Uri uri) throws IOException {
        if ("rtmp".equalsIgnoreCase(uri.getScheme())) {
            try (Socket socket = new Socket()) {
                int port = uri.getPort() > 0 ? uri.getPort() : 1935;
                socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MS);
            }
            return;
        }
        URLConnection connection = new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            try {
                int code = http.getResponseCode();
                if (code >= 400) throw new IOException("HTTP " + code + " for " + uri);
            } finally {
                http.disconnect();
            }
        } else {
            connection.getInputStream().close();
        }
    }

    private void setState(int state) {
        if (state == playbackState) return;
        playbackState = state;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void stop() {
        generation++;
        setState(STATE_IDLE);
    }

    public void release() {
        generation++;
        listeners.clear();
        playbackState = STATE_IDLE;
    }
}
