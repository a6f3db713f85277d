/*
 * Repository that yields no ads: it returns an immutable empty list for any context.
 */
package com.obvelix.lucky.ads.nativeads;

import android.content.Context;

import java.util.Collections;
import java.util.List;

class EmptyNativeRepository implements NativeAdsRepository {
    @Override
    public List<NativeAdObject> getNativeAds(Context context) {
        return Collections.emptyList();
    }
}
