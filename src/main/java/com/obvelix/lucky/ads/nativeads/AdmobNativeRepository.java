/*
 * Supplies native ads loaded through an AdMob AdLoader for the native unit id, wrapping each
 * loaded ad in a NativeAdObject. A new list is created and a batch request started only when the
 * list is null or empty. Ads are added by the load callback later, so the first call returns an
 * empty list that fills in place.
 */
package com.obvelix.lucky.ads.nativeads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.obvelix.lucky.R;

import java.util.ArrayList;
import java.util.List;

public class AdmobNativeRepository implements NativeAdsRepository {
    /**
     * Number of ads requested in one loadAds batch.
     */
    private static final Integer CANT_ADS = 5;

    private List<NativeAdObject> nativeAds;

    @Override
    public List<NativeAdObject> getNativeAds(Context context) {
        // A non-empty list is returned as it is, with no new request. An empty one, including a
        // list still waiting for its callbacks, starts another batch.
        if(nativeAds == null || nativeAds.isEmpty()){
            nativeAds = new ArrayList<>();
            AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_unit_id))
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        // OnUnifiedNativeAdLoadedListener implementation.
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                            nativeAds.add(new NativeAdObject(ad));
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Failures are only logged under AD-NAT, and the list is left as it
                            // is.
                            Log.e("AD-NAT", "Error " + String.valueOf(errorCode));
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build()).build();

           adLoader.loadAds(new AdRequest.Builder().build(), CANT_ADS);
        }
        return this.nativeAds;
    }
}
