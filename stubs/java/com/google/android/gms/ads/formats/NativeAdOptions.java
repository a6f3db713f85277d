// Stand-in for AdMob's NativeAdOptions: the default options, built and handed to an AdLoader.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
