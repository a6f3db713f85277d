// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory (the stand-in player opens URLs itself).
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
    }
}
