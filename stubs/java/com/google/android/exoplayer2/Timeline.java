// Stand-in for ExoPlayer 2.9's Timeline (the stand-in player never reports one).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
