// Stand-in for AdMob's InterstitialAd: no ad service here, so every load ends in
// onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main thread, and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
