/*
 * Base of the tab screens. It inflates fragment_tab, makes its toolbar the activity's action bar
 * with the title the subclass passed in, and places the fragment from createContent into
 * tab_container.
 */
package com.obvelix.lucky.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.MainActivity;

/**
 * The toolbar of the screen (the activity's action bar, with the drawer toggle) over the list
 * fragment that the subclass creates, held as a child fragment.
 */
abstract class TabFragment extends Fragment {

    private final int titleRes;

    TabFragment(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * Called only when the tab is created fresh; it must return a new fragment each time.
     */
    abstract Fragment createContent();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab, container, false);

        // The activity is cast to MainActivity for the drawer toggle, so tabs work only inside
        // one.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleRes);
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        // After a configuration change, the child fragment manager restores the earlier content
        // fragment itself; adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.tab_container, createContent()).commit();
        }
        return rootView;
    }
}
