/*
 * Loads and shows AdMob ads of four kinds from static helpers: a banner in a given AdView, a
 * medium-rectangle banner built here and appended to a LinearLayout, an interstitial, and a
 * rewarded video. Each request carries the network extras bundle that GDPR.getBundleAd returns for
 * the activity. Banners set their own visibility from the load result. Interstitial and rewarded
 * ads are shown from their load callbacks, so a call leads straight to a full-screen ad once
 * loading succeeds.
 */
package com.obvelix.lucky.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obvelix.lucky.R;
import com.obvelix.lucky.utils.GDPR;

public class BannerAds {

    /**
     * Uses an AdView that the caller has already set up, since no size or unit id is set here. The
     * view turns visible when an ad loads and GONE when loading fails, so it takes no layout space
     * when no ad fills.
     */
    public static void showBannerAd(final AdView adView, Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().
                addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(activity)).
                build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Builds a new MEDIUM_RECTANGLE AdView with the banner unit id from resources, starts loading
     * it and appends it to the layout. Each call adds another view, so two calls on the same
     * layout give two rectangles.
     */
    public static void showBannerMediumRectangleAd(final LinearLayout linearLayout, Activity activity) {
        final AdView mAdView = new AdView(activity);
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(activity.getString(R.string.admob_banner_unit_id));
        AdRequest adRequest = new AdRequest.Builder().
                addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(activity)).
                build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        // The view is added before the load result arrives, and the listener above then switches
        // its visibility.
        linearLayout.addView(mAdView);
    }

    /**
     * Creates a fresh InterstitialAd on each call and shows it from onAdLoaded, so it appears when
     * loading finishes rather than at call time. Failures are only logged under the tag AD-INT
     * with the error code.
     */
    public static void showInterstitialAds(final Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getResources().
                getString(R.string.admob_interstitial_unit_id));
        AdRequest adRequest = new AdRequest.Builder().
                addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(activity))
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("AD-INT", "Error " + String.valueOf(errorCode));
            }
        });

    }

    /**
     * Takes the shared rewarded video instance from MobileAds for this activity, loads it with the
     * rewarded unit id and shows it from the loaded callback.
     */
    public static void showRewardedAd(Activity activity) {
        final RewardedVideoAd rewardedVideoAd =
                MobileAds.getRewardedVideoAdInstance(activity);
        final AdRequest rewardedVideoAdRequest =
                new AdRequest.Builder().
                        addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(activity))
                        .build();
        rewardedVideoAd.loadAd(activity.getResources().getString(R.string.admob_rewarded_unit_id), rewardedVideoAdRequest);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // A load failure is logged and nothing else happens.
                Log.e("ADS", "ERROR CODE: " + String.valueOf(errorCode));
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }
}
