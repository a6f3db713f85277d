/*
 * The recent tab: a TabFragment titled title_tab_recent that hosts a new ChannelFragment.
 */
package com.obvelix.lucky.tab;

import android.support.v4.app.Fragment;

import com.obvelix.lucky.R;
import com.obvelix.lucky.fragments.ChannelFragment;

public class FragmentTabRecent extends TabFragment {

    public FragmentTabRecent() {
        super(R.string.title_tab_recent);
    }

    @Override
    Fragment createContent() {
        return new ChannelFragment();
    }
}
