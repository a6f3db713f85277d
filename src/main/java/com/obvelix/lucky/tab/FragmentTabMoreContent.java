/*
 * The more-content tab: a TabFragment titled title_tab_more_content that hosts a new
 * ListaMoreContentFragment.
 */
package com.obvelix.lucky.tab;

import android.support.v4.app.Fragment;

import com.obvelix.lucky.R;
import com.obvelix.lucky.fragments.ListaMoreContentFragment;

public class FragmentTabMoreContent extends TabFragment {

    public FragmentTabMoreContent() {
        super(R.string.title_tab_more_content);
    }

    @Override
    Fragment createContent() {
        return new ListaMoreContentFragment();
    }
}
