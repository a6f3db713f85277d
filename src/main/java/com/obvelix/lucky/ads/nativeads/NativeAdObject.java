/*
 * Exposes the headline, body, call-to-action text, icon drawable and star rating of the wrapped
 * UnifiedNativeAd through getters. getRealNativeAd returns the ad itself so it can be bound to an
 * ad view.
 */
package com.obvelix.lucky.ads.nativeads;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.obvelix.lucky.models.Channel;

/*
 * Wraps a native ad so it can be placed in a channel list.
 */

public class NativeAdObject extends Channel {
    private NativeAd nativeAd;
    private UnifiedNativeAd unifiedNativeAd;

    public NativeAdObject(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAdObject(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public String getTitle() {
        return this.unifiedNativeAd.getHeadline();
    }

    public String getDescription() {
        return this.unifiedNativeAd.getBody();
    }

    public String getCallToAction() {
        return this.unifiedNativeAd.getCallToAction();
    }

    /**
     * Returns null when the ad has no icon image, so callers must handle a missing drawable.
     */
    public Drawable getIcon() {
        if(this.unifiedNativeAd.getIcon() == null){
            return null;
        }
        return this.unifiedNativeAd.getIcon().getDrawable();
    }

    public UnifiedNativeAd getRealNativeAd() {
        return this.unifiedNativeAd;
    }

    public float getRating() {
        // A missing star rating reads as 0, so an ad without ratings gives 0.0f rather than null.
        return this.unifiedNativeAd.getStarRating()==null?0:this.unifiedNativeAd.getStarRating().floatValue();
    }
}
