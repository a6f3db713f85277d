/*
 * The categories tab: a TabFragment titled title_tab_category whose content is a new
 * CategoryFragment.
 */
package com.obvelix.lucky.tab;

import android.support.v4.app.Fragment;

import com.obvelix.lucky.R;
import com.obvelix.lucky.fragments.CategoryFragment;

public class FragmentTabCategory extends TabFragment {

    public FragmentTabCategory() {
        super(R.string.title_tab_category);
    }

    @Override
    Fragment createContent() {
        return new CategoryFragment();
    }
}
