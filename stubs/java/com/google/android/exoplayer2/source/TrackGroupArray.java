// Stand-in for ExoPlayer 2.9's TrackGroupArray (the stand-in player never reports tracks).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length = 0;
}
