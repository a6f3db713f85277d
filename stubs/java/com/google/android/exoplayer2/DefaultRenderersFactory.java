// Stand-in for ExoPlayer 2.9's DefaultRenderersFactory: nothing is rendered here.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
