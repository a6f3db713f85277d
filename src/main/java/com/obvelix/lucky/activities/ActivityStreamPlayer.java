/*
 * Plays, full screen, the stream whose URL comes in the "url" extra, through an ExoPlayerWrapper
 * that gets the player view, the progress bar and this screen as its listener. The wrapper calls
 * finishWithError to close the screen, and onDestroy releases the player.
 */
package com.obvelix.lucky.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.obvelix.lucky.R;
import com.obvelix.lucky.player.ExoPlayerWrapper;
import com.obvelix.lucky.player.IPlayer;

/**
 * Full-screen player for the stream in the "url" extra. Declining a retry after a failure closes
 * the screen.
 */
public class ActivityStreamPlayer extends AppCompatActivity implements ExoPlayerWrapper.ExoplayerWrapperListener {

    private IPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is built without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rtmp_player);
        player = new ExoPlayerWrapper(this, findViewById(R.id.simple_player), getIntent().getStringExtra("url"), findViewById(R.id.progressBar), this);
    }

    @Override
    public void finishWithError() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
