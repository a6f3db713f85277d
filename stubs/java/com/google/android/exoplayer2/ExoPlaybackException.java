// Stand-in for ExoPlayer 2.9's ExoPlaybackException: why a source could not be opened.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
