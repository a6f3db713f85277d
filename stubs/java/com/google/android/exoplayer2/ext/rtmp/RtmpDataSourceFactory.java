// Stand-in for ExoPlayer 2.9's RTMP extension factory (the stand-in player opens rtmp:// itself).
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;

public final class RtmpDataSourceFactory implements DataSource.Factory {
}
