/*
 * Source of native ads as a list, given a context for loading.
 */
package com.obvelix.lucky.ads.nativeads;

import android.content.Context;

import java.util.List;

public interface NativeAdsRepository {
    List<NativeAdObject> getNativeAds(Context context);
}
