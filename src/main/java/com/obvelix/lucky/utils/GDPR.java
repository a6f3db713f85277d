/*
 * Asks once about ad personalisation and turns the stored answer into AdMob request extras.
 * updateConsentStatus shows a dialog that cannot be cancelled, and each button saves both that the
 * question was asked and the choice made. getBundleAd reads that choice and falls back to
 * non-personalised ads when nothing is stored.
 */
package com.obvelix.lucky.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obvelix.lucky.R;

/**
 * Consent for personalised ads: asked once, the answer is kept in SharedPreferences and decides
 * the AdMob extras ("npa" = "1" means non-personalised ads).
 */
public class GDPR {

    private static final String PREFS = "gdpr";
    private static final String KEY_ASKED = "consent_asked";
    private static final String KEY_PERSONALIZED = "personalized_ads";

    public static void updateConsentStatus(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // No dialog once an answer is stored, nor on a finishing activity, where a dialog cannot
        // be shown.
        if (prefs.getBoolean(KEY_ASKED, false) || activity.isFinishing()) return;

        // Back cannot dismiss the dialog. If the activity goes away before an answer, nothing is
        // saved and the next call asks again.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.gdpr_title))
                .setMessage(activity.getString(R.string.gdpr_message))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.gdpr_accept),
                        (dialog, which) -> save(prefs, true))
                .setNegativeButton(activity.getString(R.string.gdpr_decline),
                        (dialog, which) -> save(prefs, false))
                .show();
    }

    public static Bundle getBundleAd(Activity activity) {
        Bundle extras = new Bundle();
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Until the user accepts, including before the question has been asked, npa is set.
        if (!prefs.getBoolean(KEY_PERSONALIZED, false)) {
            extras.putString("npa", "1");
        }
        return extras;
    }

    private static void save(SharedPreferences prefs, boolean personalized) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // getBundleAd sees the answer immediately.
        prefs.edit().putBoolean(KEY_ASKED, true).putBoolean(KEY_PERSONALIZED, personalized).apply();
    }
}
