// Stand-in for ExoPlayer 2.9's PlaybackParameters (the stand-in player never reports any).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
