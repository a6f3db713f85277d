/*
 * Hands out native ads one at a time from one shared instance, recording by list index which ads
 * have been given. getInstance passes true, so the AdMob repository is used. any returns the first
 * undelivered ad, and after the last one is handed out the record is cleared. With three ads,
 * successive calls return indices 0, 1, 2, 0. It returns null when the repository's list is empty.
 */
package com.obvelix.lucky.ads.nativeads;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdHandler {
    private NativeAdsRepository nativeAdsRepository;
    private Map<Integer, NativeAdObject> itemsDelivered;
    private  Context context;
    private static NativeAdHandler instance;

    private NativeAdHandler(Context context, boolean showAds) {
        this.context = context;
        nativeAdsRepository =
                showAds? new AdmobNativeRepository(): new EmptyNativeRepository();
        initialize();
    }

    /**
     * Later calls ignore their context, because the context from the first call is kept.
     */
    public static NativeAdHandler getInstance(Context context) {
        synchronized (NativeAdHandler.class) {
            if (instance == null) {
                instance = new NativeAdHandler(context, true);
            }
        }
        return instance;
    }

    private void initialize() {
        itemsDelivered = new HashMap<>();
    }

    public NativeAdObject any() {
        if (hasMoreAdsToDeliver()) {
            List<NativeAdObject> items = nativeAdsRepository.getNativeAds(context);
            for (int i = 0; i < items.size(); i++) {
                if (!itemsDelivered.containsKey(i)) {
                    NativeAdObject nativeAd = items.get(i);
                    itemsDelivered.put(i, nativeAd);
                    if (itemsDelivered.size() == items.size()) {
                        clear();
                    }
                    return nativeAd;
                }
            }
        }

        return null;
    }

    public void clear() {
        itemsDelivered.clear();
    }

    public boolean hasMoreAdsToDeliver() {
        return nativeAdsRepository.getNativeAds(context).size() > itemsDelivered.size();
    }
}
