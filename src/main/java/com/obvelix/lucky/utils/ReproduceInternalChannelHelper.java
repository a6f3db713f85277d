package com.obvelix.lucky.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obvelix.lucky.activities.ActivityRtmpPlayer;
import com.obvelix.lucky.activities.ActivityStreamPlayer;
import com.obvelix.lucky.models.Channel;
import com.obvelix.lucky.models.NodoLista;
import com.obvelix.lucky.player.ExoPlayerWrapper;
import com.obvelix.lucky.player.IPlayer;

/**
 * Plays a channel, or a leaf when no channel is given, inside a screen's PlayerView from the
 * moment it is built. The fullscreen view pauses it and opens the full-screen player on the same URL.
 */
public class ReproduceInternalChannelHelper {

    private final Activity activity;
    private final PlayerView playerView;
    private final String url;
    private IPlayer player;

    public ReproduceInternalChannelHelper(Activity activity, Channel channel, NodoLista.NodoHoja nodoHoja, View fullscreenButton, PlayerView playerView) {
        this.activity = activity;
        this.playerView = playerView;
        this.url = channel != null ? channel.channel_url : nodoHoja.url;
        fullscreenButton.setOnClickListener(v -> {
            pause();
            Intent intent = new Intent(activity, url.startsWith("rtmp://") ? ActivityRtmpPlayer.class : ActivityStreamPlayer.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        });
        reproduce();
    }

    /** Creates the player when there is none (as the constructor does); else starts it again. */
    public void reproduce() {
        if (player == null) {
            // Declining the retry leaves the stopped player in place; the screen stays open.
            player = new ExoPlayerWrapper(activity, playerView, url, null, () -> { });
        } else {
            player.startPlayer();
        }
    }

    public void pause() {
        if (player != null) player.pausePlayer();
    }

    public void resume() {
        if (player != null) player.startPlayer();
    }

    public void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
