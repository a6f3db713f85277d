// Stand-in for AdMob's AdMobAdapter: only the class that names the network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
