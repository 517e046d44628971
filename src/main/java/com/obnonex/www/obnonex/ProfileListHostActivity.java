/*
 * Template for the profile list screens. Subclasses supply the fragment and the title, and
 * onCreate sets the layout and title, then adds the fragment once.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import base.BaseActivity;

/**
 * Hosts one profile list fragment, handing it the intent's extras as its arguments.
 */
public abstract class ProfileListHostActivity extends BaseActivity {

    protected abstract Fragment createListFragment();

    protected abstract int getTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list);
        setTitle(getTitleRes());
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = createListFragment();
            // Extras such as user_id or track_id pass straight through; with no extras the
            // fragment gets an empty Bundle rather than null.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profile_list_container, fragment)
                    .commit();
        }
    }
}
