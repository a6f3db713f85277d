/*
 * Plays one video URL in a given PlayerView with ExoPlayer, and playback starts as soon as the
 * constructor returns. The constructor stores its arguments and calls initializePlayer, which
 * builds the metered data source factory, creates the player, binds it to the view, prepares the
 * media source picked by buildMediaSource and registers an event listener. On a playback error the
 * player is stopped and a dialog opens: retry prepares the same URL again on the same player, and
 * the other choice hands control to the listener's finishWithError. The public IPlayer methods all
 * use the player field, so release must be called last, because it sets that field to null.
 */
package com.obvelix.lucky.player;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.obvelix.lucky.R;
import com.obvelix.lucky.utils.Utils;

public class ExoPlayerWrapper implements IPlayer {

    /**
     * This meter is static, so every instance shares it. It feeds both the adaptive track selector
     * and the metered data sources, so bandwidth measured while loading guides which track is
     * chosen.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final String TAG = "ExoPlayerWrapper";
    private Context ctx;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private String urlVideo;
    /**
     * Set once in initializePlayer with the shared meter attached. buildMediaSource reads it, so
     * it must be set before any media source is built.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private ExoplayerWrapperListener listener;
    /**
     * May be null. The state listener checks for that before hiding it.
     */
    private ProgressBar progressBar;

    /**
     * Playback begins inside the constructor itself. urlVideo is parsed with Uri.parse again on
     * every prepare, both here and in retryLoad.
     */
    public ExoPlayerWrapper(Context ctx, PlayerView playerView, String urlVideo, ProgressBar progressBar, ExoplayerWrapperListener listener) {
        this.ctx = ctx;
        this.playerView = playerView;
        this.urlVideo = urlVideo;
        this.listener = listener;
        this.progressBar = progressBar;
        initializePlayer();
    }

    /**
     * true attaches the shared meter so transfers are measured, and false passes null. For DASH
     * and SmoothStreaming the manifest loads through the unmetered factory, while media segments
     * go through the metered mediaDataSourceFactory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * With overrideExtension null or empty, the type comes from the URI. Otherwise it is taken as an
     * extension, so "m3u8" is checked as ".m3u8" and picks HLS. A type other than DASH,
     * SmoothStreaming, HLS and other (progressive) throws.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // With a null override the type is inferred from the URI itself, so a path ending in .mpd
        // selects DASH and an unrecognised path falls through to progressive playback.
        int contentType = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri) : Util.inferContentType("." + overrideExtension);
        switch (contentType) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(this.mediaDataSourceFactory), buildDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(this.mediaDataSourceFactory), buildDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(this.mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(this.mediaDataSourceFactory).createMediaSource(uri);
            default:
                // Reached only if inferContentType returns a value other than the four handled
                // above.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Retry reuses the existing
     * player through retryLoad, and the negative button passes control to
     * listener.finishWithError. All the text comes from app string resources.
     */
    private void errorDialog() {
        new AlertDialog.Builder(this.ctx).setIcon(android.R.drawable.ic_dialog_alert).setTitle(this.ctx.getResources().getString(R.string.msg_oops)).setCancelable(false).setMessage(this.ctx.getResources().getString(R.string.msg_failed)).setPositiveButton(this.ctx.getResources().getString(R.string.option_retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ExoPlayerWrapper.this.retryLoad();
            }
        }).setNegativeButton(this.ctx.getResources().getString(R.string.option_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ExoPlayerWrapper.this.listener.finishWithError();
            }
        }).show();
    }

    private void initializePlayer() {
        this.mediaDataSourceFactory = buildDataSourceFactory(true);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.ctx);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER));
        this.player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, new DefaultLoadControl());
        this.playerView.setPlayer(this.player);
        this.playerView.setUseController(true);
        this.playerView.requestFocus();
        // The media source is prepared before play-when-ready is set. The listener is added
        // afterwards, so it only sees callbacks the player delivers after this point.
        this.player.prepare(buildMediaSource(Uri.parse(this.urlVideo), null));
        this.player.setPlayWhenReady(true);
        // Only the error and state callbacks change anything; the rest either log or do nothing.
        this.player.addListener(new Player.EventListener() {
            public void onLoadingChanged(boolean isLoading) {
                Log.d(ExoPlayerWrapper.TAG, "onLoadingChanged: " + isLoading);
            }

            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            public void onPlayerError(ExoPlaybackException error) {
                Log.e(ExoPlayerWrapper.TAG, "onPlayerError: ", error);
                // Stopping first leaves the player idle, so a later retryLoad can call prepare
                // again on the same instance.
                ExoPlayerWrapper.this.player.stop();
                ExoPlayerWrapper.this.errorDialog();
            }

            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d(ExoPlayerWrapper.TAG, "onPlayerStateChanged: " + playWhenReady);
                // The spinner hides once playback can start, and this class never shows it again.
                if (playbackState == Player.STATE_READY && ExoPlayerWrapper.this.progressBar != null) {
                    ExoPlayerWrapper.this.progressBar.setVisibility(View.GONE);
                }
            }

            public void onPositionDiscontinuity(int reason) {
                Log.d(ExoPlayerWrapper.TAG, "onPositionDiscontinuity: true");
            }

            public void onRepeatModeChanged(int repeatMode) {
            }

            public void onSeekProcessed() {
            }

            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                Log.d(ExoPlayerWrapper.TAG, "onTimelineChanged: ");
            }

            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
                Log.d(ExoPlayerWrapper.TAG, "onTracksChanged: " + trackGroupArray.length);
            }
        });
    }

    /**
     * Builds a fresh media source from the stored URL on the existing player. The view binding and
     * the event listener from initializePlayer therefore carry over unchanged.
     */
    private void retryLoad() {
        this.player.prepare(buildMediaSource(Uri.parse(this.urlVideo), null));
        this.player.setPlayWhenReady(true);
    }

    /**
     * DefaultDataSourceFactory serves non-HTTP URIs itself and delegates http and https to the
     * HTTP factory. Both report to the same meter, and passing null turns off measurement for
     * both.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter defaultBandwidthMeter) {
        return new DefaultDataSourceFactory(this.ctx, defaultBandwidthMeter, buildHttpDataSourceFactory(defaultBandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter defaultBandwidthMeter) {
        // The user agent string comes from Utils for this context.
        return new DefaultHttpDataSourceFactory(Utils.getUserAgentDefault(this.ctx), defaultBandwidthMeter);
    }

    /**
     * Clearing play-when-ready keeps the prepared media and position, so startPlayer resumes from
     * the same spot. After release, this throws a NullPointerException because player is null.
     */
    public void pausePlayer() {
        this.player.setPlayWhenReady(false);
        this.player.getPlaybackState();
    }

    /**
     * Call this once and last: every other method dereferences player, which is null afterwards.
     */
    public void release() {
        this.player.release();
        this.player = null;
    }

    /**
     * Volume 0 mutes the output while playback continues. setVolumeOn restores full player volume
     * with 1.0.
     */
    public void setVolumeOff() {
        this.player.setVolume(0.0f);
    }

    public void setVolumeOn() {
        this.player.setVolume(1.0f);
    }

    public void startPlayer() {
        this.player.setPlayWhenReady(true);
        this.player.getPlaybackState();
    }

    /**
     * Called when the user declines to retry after a playback error. The implementer decides what
     * finishing means.
     */
    public interface ExoplayerWrapperListener {
        void finishWithError();
    }
}
