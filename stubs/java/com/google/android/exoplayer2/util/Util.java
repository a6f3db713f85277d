// Stand-in for ExoPlayer 2.9's Util: the content type of a stream, from its file extension.
package com.google.android.exoplayer2.util;

import android.net.Uri;

import java.util.Locale;

public final class Util {
    /** 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other, by the path of the URI. */
    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? 3 : inferContentType(path);
    }

    public static int inferContentType(String fileName) {
        fileName = fileName.toLowerCase(Locale.US);
        if (fileName.endsWith(".mpd")) {
            return 0;
        } else if (fileName.endsWith(".m3u8")) {
            return 2;
        } else if (fileName.matches(".*\\.ism(l)?(/manifest(\\.(m3u8|mpd))?)?")) {
            return 1;
        }
        return 3;
    }
}
