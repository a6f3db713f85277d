/*
 * Inflates the about screen, installs its toolbar as the action bar and hooks it to the navigation
 * drawer of the hosting MainActivity. It then shows the installed version name and opens
 * ActivityPrivacyPolicy when its entry is tapped.
 */
package com.obvelix.lucky.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.ActivityPrivacyPolicy;
import com.obvelix.lucky.activities.MainActivity;

/**
 * The app's name and version, and the entry that opens the privacy policy.
 */
public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // The casts require the host to be an AppCompatActivity, and setupDrawerToggle requires it
        // to be MainActivity; any other host throws ClassCastException.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_about);
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        TextView version = rootView.findViewById(R.id.about_app_version);
        // The version is read from the package manager for this app's own package; if the lookup
        // throws, the text is left as the layout sets it.
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            // The about_app_version string takes the version name as its format argument.
            version.setText(getString(R.string.about_app_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each tap starts a new ActivityPrivacyPolicy from the host activity.
        rootView.findViewById(R.id.about_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityPrivacyPolicy.class));
            }
        });

        return rootView;
    }
}
