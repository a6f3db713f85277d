// Stand-in for ExoPlayer 2.9's DataSource: only the factory type (the stand-in player opens URLs itself).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
