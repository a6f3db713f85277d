// Stand-in for ExoPlayer 2.9's DefaultLoadControl: the default buffering policy (nothing is buffered here).
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
