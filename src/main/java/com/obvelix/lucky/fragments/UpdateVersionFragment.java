/*
 * Shows a screen urging the user to get a new app version, with a medium-rectangle banner ad at
 * the bottom. The "soloUpdate" argument picks one of two modes. When it is true, three texts are
 * replaced and the button asks MainActivity to check permission and download. When it is false,
 * the layout's own texts stay, and the button opens the url_new_version_when_caduco page in a
 * browser and finishes the activity. The fragment must be attached to a MainActivity, because
 * onAttach casts its context, and it must be given arguments, because onCreateView reads them
 * without a null check.
 */
package com.obvelix.lucky.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.MainActivity;
import com.obvelix.lucky.ads.BannerAds;

public final class UpdateVersionFragment extends Fragment {

    View rootView;
    View contentView = null;

    private Toolbar toolbar;
    private LinearLayout adLayout;
    private MainActivity mainActivity;
    private TextView downloadButton, updateText, callToActionText;
    /**
     * Read once in onCreateView and read again by the button's click handler to pick the action.
     */
    boolean onlyUpdate;
    public UpdateVersionFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_update_new_version, null);
        contentView = getActivity().findViewById(R.id.lyt_content);

        // activate toolbar
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setSubtitle(getString(R.string.drawer_update_new_version));
        // The fragment's own toolbar becomes the host's action bar, so its title and subtitle are
        // the ones shown.
        mainActivity.setSupportActionBar(toolbar);
        adLayout = rootView.findViewById(R.id.adLayView);

        downloadButton = rootView.findViewById(R.id.txtDescargarActualizacion);
        updateText = rootView.findViewById(R.id.txtUpdateText2);
        callToActionText = rootView.findViewById(R.id.txtCallToActionUpdate);

        Bundle bundle = this.getArguments();
        // getBoolean gives false when the key is absent, which selects the browser path.
        onlyUpdate = bundle.getBoolean("soloUpdate");

        if (onlyUpdate) {
            downloadButton.setText(getString(R.string.txt_aviso_update_version));
            updateText.setText(getString(R.string.txt_aviso_update_version_2));
            callToActionText.setText(getString(R.string.txt_call_to_action_update_version));
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(onlyUpdate){
                    mainActivity.checkPermissionAndDownload();
                }else{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_new_version_when_caduco)));
                    mainActivity.startActivity(browserIntent);
                    // The host activity is finished right after the browser starts, so going back
                    // does not return to this screen.
                    mainActivity.finish();
                }
            }
        });

        BannerAds.showBannerMediumRectangleAd(adLayout, getActivity());

        return rootView;
    }

}
