/*
 * Plays an RTMP stream full screen, taking the URL from the "url" intent extra. onCreate builds an
 * ExoPlayer with adaptive track selection, attaches it to the PlayerView, prepares it with the
 * stream and starts playback at once. A progress bar covers the first five seconds. Back stops the
 * player, and onDestroy releases it.
 */
package com.obvelix.lucky.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.obvelix.lucky.R;

public class ActivityRtmpPlayer extends AppCompatActivity {
    private SimpleExoPlayer player;
    String url;
    ProgressBar progressBar;
    private RtmpDataSourceFactory dataSourceFactory;

    /**
     * Back finishes the screen and stops the player, but does not release it; the release is left
     * to onDestroy.
     */
    @Override
    public void onBackPressed() {
        // The screen finishes and the player is stopped; onDestroy releases it.
        finish();
        player.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag hides the status bar. It is set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rtmp_player);

        // read the stream url
        this.url = getIntent().getStringExtra("url");

        // get all view components
        this.progressBar = findViewById(R.id.progressBar);

        // create the player
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection uses the bandwidth meter's estimates to choose among the available
        // tracks.
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        this.player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(trackSelectionFactory));

        PlayerView playerView = findViewById(R.id.simple_player);
        playerView.setPlayer(player);

        // RTMP needs the extension's own data source; the extractor source reads the stream
        // through it.
        dataSourceFactory = new RtmpDataSourceFactory();

        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        this.player.prepare(mediaSource);
        this.player.setPlayWhenReady(true);
        // Hides the progress bar after a fixed five seconds, whether or not playback has started
        // by then.
        new Handler().postDelayed(() -> ActivityRtmpPlayer.this.progressBar.setVisibility(View.GONE), 5000);
        Log.d("INFO", "ActivityRtmpPlayer");
    }

    @Override
    public void onDestroy() {
        // Releasing here frees the player whether the screen ends through back or any other way.
        super.onDestroy();
        // However the screen goes, its player's threads and decoders go with it.
        player.release();
    }
}
